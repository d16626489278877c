/*
 * Caches each day's alarm messages by date text, together with a paging token for that day.
 * DayMessageInfo keeps its list newest first; mergeMessages sorts an incoming page the same way
 * and walks both lists with one forward cursor, inserting new entries in order, skipping any whose
 * creation time is already present and leaving phone-call messages out. The map is only touched
 * inside synchronized methods, while each day's list is a CopyOnWriteArrayList whose contents are
 * replaced in place.
 */
package com.zennetra.picamera.pvr;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.alarm.AlarmMessage;
import com.zennetra.picamera.bean.AlarmType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PVRMessageDataManager {

    private static final String TAG = "PVRMessageDataManager";

    public static final int PAGE_SIZE = 100;

    /**
     * Stored as the token to mark that no further pages exist; a new DayMessageInfo starts at 0,
     * which counts as not finished.
     */
    private static final int INVALID_TOKEN = -1;

    public static class DayMessageInfo {
        private int lastNextToken = 0;
        private String dateText = null;
        private List<AlarmMessage> messageList = new CopyOnWriteArrayList<>();

        public DayMessageInfo(String dateText) {
            this.dateText = dateText;
        }

        public String getDateText() {
            return dateText;
        }

        public int getLastNextToken() {
            return lastNextToken;
        }


        public List<AlarmMessage> getMessageList() {
            return messageList;
        }

        public boolean isFinished() {
            return lastNextToken == INVALID_TOKEN;
        }

        public void markFinished() {
            lastNextToken = INVALID_TOKEN;
        }

        public void setDateText(String dateText) {
            this.dateText = dateText;
        }


        public void setLastNextToken(int lastNextToken) {
            this.lastNextToken = lastNextToken;
        }

        /**
         * Orders newest first: negating the difference puts the larger gmtCreate earlier. Example:
         * 2000 against 1000 gives -1000, so the 2000 message sorts first.
         */
        private Comparator<AlarmMessage> messageComparator = new Comparator<AlarmMessage>() {
            @Override
            public int compare(AlarmMessage o1, AlarmMessage o2) {

                return -(int) ((o1.getGmtCreate() - o2.getGmtCreate()) % Integer.MAX_VALUE);
            }
        };

        /**
         * 合并消息列表
         *
         * @param newMessages 待合并的列表
         */
        public void mergeMessages(List<AlarmMessage> newMessages) {

            // 按创建时间降序排列；电话呼叫消息不加入列表
            Collections.sort(newMessages, messageComparator);

            // 合并到表格里
            List<AlarmMessage> tmpList = new ArrayList<>(messageList);
            // Cursor into tmpList that only moves forward; because both lists are newest first,
            // each new message is searched for from where the previous one landed. Example:
            // existing 50,30,10 and new 40,10,5 insert 40 before 30, find 10 as a duplicate, then
            // append 5, giving 50,40,30,10,5.
            int activeIndex = 0;
            for (AlarmMessage message : newMessages) {
                boolean phoneCallType = (AlarmType.fromMessage(message).getCode() == AlarmType.PHONECALL.getCode());

                if (activeIndex >= tmpList.size()) {
                    //1. 已经遍历完旧列表， 将剩下的新列表全部添加到list里
                    if (!phoneCallType) {
                        tmpList.add(tmpList.size(), message);
                        activeIndex = tmpList.size();
                    }
                } else {
                    //2. 正常情况， 查找区间
                    int lastIndex = tmpList.size() - 1;
                    int findIndex = -1;
                    boolean contains = false;
                    for (; activeIndex < lastIndex + 1; activeIndex++) {
                        AlarmMessage temp = tmpList.get(activeIndex);
                        // An equal creation time counts as the same message, whatever its other
                        // fields hold; the cursor then moves past the match.
                        if (message.getGmtCreate() == temp.getGmtCreate()) {
                            contains = true;
                            activeIndex++;
                            break;
                        } else if (activeIndex == lastIndex) {
                            if (message.getGmtCreate() < temp.getGmtCreate()) {
                                // 添加末尾
                                findIndex = activeIndex + 1;
                                activeIndex = findIndex;
                            } else {
                                //不包含
                                findIndex = activeIndex;
                                if (phoneCallType) {
                                    break;
                                }
                            }
                        } else if (message.getGmtCreate() > temp.getGmtCreate()) {
                            //不包含
                            findIndex = activeIndex;
                            // Inserting at findIndex shifts the compared element one place later,
                            // so advancing the cursor keeps it on that element; phone calls are
                            // never inserted, so their cursor stays put.
                            if (!phoneCallType) {
                                activeIndex++;
                            }
                            break;
                        }
                    }

                    if (!contains && !phoneCallType) {
                        //不包含该条消息
                        tmpList.add(findIndex, message);
                    }

                }
            }


            // Clears and refills the same list instead of assigning a new one, so holders of the
            // list from getMessageList see the merged result.
            messageList.clear();
            messageList.addAll(tmpList);
        }

        @Override
        public String toString() {
            return "dateText: " + dateText + ", lastNextToken: " + lastNextToken + ", messageList size: " + messageList.size();
        }
    }

    /**
     * Keyed by date text; putDayMessageInfo replaces any earlier entry for the same date.
     */
    private Map<String, DayMessageInfo> dayMessages = new ArrayMap<>();

    public synchronized void clear() {
        dayMessages.clear();
    }

    /**
     * Null when the date has not been stored since the last clear.
     */
    public synchronized DayMessageInfo getDayMessageInfo(String dateText) {
        DayMessageInfo dayMessageInfo = dayMessages.get(dateText);
        AppLog.debug(TAG, "dateText: " + dateText + ", dayMessageInfo: " + dayMessageInfo);
        return dayMessageInfo;
    }

    /**
     * Empty or null date text is rejected with a warning; the info itself is stored unchecked,
     * null included.
     */
    public synchronized void putDayMessageInfo(String dateText, DayMessageInfo info) {
        if (TextUtils.isEmpty(dateText)) {
            Log.w(TAG, "putDayMessageInfo failed. dateText: null");
            return;
        }

        AppLog.debug(TAG, "dateText: " + dateText + ", dayMessageInfo: " + info);
        dayMessages.put(dateText, info);
    }
}
