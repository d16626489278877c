/*
 * Merges alarm messages into a stored list of short TimeRange markers and hands that list to the
 * ruler view. setMessages reverses the incoming list and walks it with a scan index that only
 * moves forward. It skips messages whose creation time matches a stored marker's start and inserts
 * the rest before the first later marker, so the merge relies on the reversed input being in
 * ascending creation order. The stored list persists between calls, so markers accumulate until
 * clearMessages empties it.
 */
package com.zennetra.picamera.pvr;

import com.zennetra.picamera.alarm.AlarmMessage;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MessageItemHelper {
    private static final String TAG = "PVRTimeRulerMessageItemHelper";

    private PVRTimeRulerView rulerView = null;
    /**
     * Accumulates markers across setMessages calls, and this same instance is passed to the ruler
     * view after each merge.
     */
    private List<TimeRange> messageItems = new ArrayList<>();

    public MessageItemHelper(PVRTimeRulerView rulerView) {
        this.rulerView = rulerView;
    }

    private TimeRange toTimeRange(AlarmMessage message) {
        // A marker spans from the creation time to 10000 past it, for example 5000 gives the range
        // 5000..15000.
        return new TimeRange(message.getGmtCreate(), message.getGmtCreate() + 10000);
    }

    public void setMessages(final List<AlarmMessage> messageList) {
        // Null or empty input gives the ruler a fresh empty list, but the stored markers stay as
        // they were for the next call.
        if (null == messageList || messageList.isEmpty()) {
            this.rulerView.setMessageItemList(new ArrayList<TimeRange>());
            return;
        }

        List<AlarmMessage> tmpList = new ArrayList<>(messageList.size());
        // 倒序放入临时列表
        for (int i = messageList.size() - 1; i >= 0; i--) {
            AlarmMessage item = messageList.get(i);
            tmpList.add(item);
        }

        // Index in messageItems where the search for the next message begins; markers before it
        // are never revisited.
        int scanIndex = 0;
        for (AlarmMessage message : tmpList) {
            // 已扫描到末尾，直接追加
            if (scanIndex == messageItems.size()) {
                // At the end of the stored list only the last marker is checked for a duplicate
                // start time.
                if (scanIndex > 0 && message.getGmtCreate() == messageItems.get(scanIndex - 1).getStartTime()) {
                    continue;
                }
                int insertIndex = messageItems.size();
                messageItems.add(insertIndex, toTimeRange(message));
                scanIndex = insertIndex + 1;
                continue;
            }

            int insertIndex = -1;
            int endIndex = messageItems.size();
            boolean itemsHasExsit = false;
            for (int j = scanIndex; j < endIndex; j++) {
                TimeRange item = messageItems.get(j);

                // 已经存在该数据
                if (message.getGmtCreate() == item.getStartTime()) {
                    // A matching marker is skipped over, so the next message searches only beyond
                    // it.
                    scanIndex = j + 1;
                    itemsHasExsit = true;
                    break;
                }

                int lastIndexOfReverse = endIndex - 1;

                // The last stored marker always decides the position: after it when the message is
                // later, otherwise before it. With markers [100, 200] and scan index 0, message
                // 250 goes to index 2 and message 150 to index 1.
                if (j == lastIndexOfReverse) {
                    if (message.getGmtCreate() > item.getStartTime()) {  // 最右边
                        insertIndex = j + 1;
                        scanIndex = insertIndex + 1;
                    } else {
                        insertIndex = j;
                        scanIndex = insertIndex + 1;
                    }
                } else {
                    // For earlier markers the message goes just before the first marker that
                    // starts later than it.
                    if (message.getGmtCreate() < item.getStartTime()) {
                        insertIndex = j;
                        scanIndex = insertIndex + 1;
                        break;
                    }
                }
            }

            // insertIndex is always set when no match is found, because reaching the last marker
            // assigns it.
            if (!itemsHasExsit) {
                messageItems.add(insertIndex, toTimeRange(message));
            }
        }

        this.rulerView.setMessageItemList(messageItems);
    }

    public void clearMessages() {
        this.messageItems.clear();
    }

    private Comparator<AlarmMessage> itemComparator = new Comparator<AlarmMessage>() {
        @Override
        public int compare(AlarmMessage lhs, AlarmMessage rhs) {
            // Orders by creation time; the long difference is reduced modulo Integer.MAX_VALUE so
            // that the int cast keeps the difference's sign.
            return (int) ((lhs.getGmtCreate() - rhs.getGmtCreate()) % Integer.MAX_VALUE);
        }
    };
}
