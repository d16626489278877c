/*
 * Caches recording data per month and per date, and keeps one deduplicated list of every span
 * ordered by start time. putMonthRecord stores the month records behind the timestamp and
 * availability queries. putDateItems stores a date's spans and merges the new ones into the
 * combined list. Public methods synchronize on the manager, but getAllItems returns the live
 * copy-on-write list, so callers iterate snapshots while it changes. The name only tags log lines.
 */
package com.zennetra.picamera.pvr;

import android.os.Build;
import android.util.ArrayMap;

import com.sky.clientcommon.DebugUtils;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.bean.alarm.MonthRecord;
import com.zennetra.picamera.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoDataManager<T extends TimeRange> {
    private static final String TAG = "PVRVideoDataManager";

    private final String name;

    /** 月份:月份数据  */
    private Map<String, MonthRecord> monthDataMap = new ArrayMap<>();

    /** 日期:日期数据 */
    private Map<String, List<T>> dateDataMap = new ArrayMap<>();

    /** 按开始时间进行的非重复的数据集合 */
    private CopyOnWriteArrayList<T> allItems = new CopyOnWriteArrayList<>();

    /**
     * The same empty instance is returned for every date with no cached spans.
     */
    private final List<T> emptyList = new ArrayList<>(0);

    public VideoDataManager(String name) {
        this.name = name;
    }

    /**
     * From API 26, sorts in place. Older devices copy and sort, and rewrite the list with clear and
     * addAll under the list's lock only when the order changes.
     */
    private void sortItems(CopyOnWriteArrayList<T> list, Comparator<TimeRange> comparator) {
        if (Build.VERSION.SDK_INT > 25) {
            list.sort(comparator);
            return;
        }

        synchronized (list) {
            List<T> copy = new ArrayList<>(list);
            // 重新排序
            Collections.sort(copy, comparator);
            // When the order is unchanged the list is not rewritten, so readers never see it
            // emptied between clear and addAll.
            if (copy.equals(list)) {
                return;
            }
            list.clear();
            list.addAll(copy);
        }
    }

    /**
     * 清空所有
     */
    public synchronized void clearAll() {
        this.monthDataMap.clear();
        this.dateDataMap.clear();
        this.allItems.clear();
    }

    public synchronized long[] getDayTimestamps(String monthKey, TimeZone timeZone) {
        MonthRecord monthRecord = this.monthDataMap.get(monthKey);
        if (null != monthRecord) {
            // Timestamps depend on the time zone passed in.
            return monthRecord.getRecordTimestamps(timeZone);
        }
        return new long[0];
    }

    public synchronized List<T> getItemsForDate(String dateKey) {
        AppLog.debug(TAG, name + " dateText: " + dateKey);
        List<T> timeItemList = this.dateDataMap.get(dateKey);
        // An unknown date yields the shared empty list, never null.
        return null == timeItemList ? emptyList : timeItemList;
    }

    /**
     * 获取全部视频段集合
     */
    public synchronized List<T> getAllItems() {
        return this.allItems;
    }

    /**
     * Concatenates the day timestamps of every cached month in map iteration order, without
     * sorting; months with 3 and 2 days give an array of 5.
     */
    public synchronized long[] getAllTimestamps(TimeZone timeZone) {
        List<Long> timestampList = new ArrayList<>();
        for (Map.Entry<String, MonthRecord> item : monthDataMap.entrySet()) {
            long[] dayTimestamps = item.getValue().getRecordTimestamps(timeZone);
            for (long timestamp : dayTimestamps) {
                timestampList.add(timestamp);
            }
        }

        long[] dayTimestamps = new long[timestampList.size()];
        for (int i = 0; i < timestampList.size(); i++) {
            dayTimestamps[i] = timestampList.get(i);
        }
        return dayTimestamps;
    }

    /**
     * 是否有月份数据
     */
    public synchronized boolean hasMonth(String monthKey) {
        return this.monthDataMap.containsKey(monthKey);
    }

    /**
     * 是否有日期数据
     */
    public synchronized boolean hasDate(String dateKey) {
        return this.dateDataMap.containsKey(dateKey);
    }

    /**
     * 指定日期是否有视频段
     */
    public synchronized boolean isDateAvailable(String dateText) {
        AppLog.debug(TAG, name + " dateText: " + dateText);
        // A date counts as available only when its month's record is cached and marks that date.
        String monthText = DateUtils2.getMonthText(dateText);
        MonthRecord monthRecord = this.monthDataMap.get(monthText);
        if (null == monthRecord) {
            return false;
        }
        return monthRecord.hasRecordOn(dateText);
    }

    /**
     * 设置指定月份数据
     */
    public synchronized void putMonthRecord(String month, MonthRecord monthRecord) {
        AppLog.debug(TAG, name + " month: " + month);
        this.monthDataMap.put(month, monthRecord);
    }

    /**
     * 设置指定日期的数据
     */
    public synchronized void putDateItems(String dateText, List<T> timeItemList) {
        AppLog.debug(TAG, name + " dateText: " + dateText
                + ", timeItemList size " + DebugUtils.getListSize(timeItemList));
        // Replacing a date's list does not remove spans merged earlier from the old list.
        this.dateDataMap.put(dateText, timeItemList);

        mergeNewItems(timeItemList);
    }

    /**
     * A span is added only if no existing span has the same start and end. Each incoming span is
     * compared only against allItems, so two identical spans in one batch are both kept.
     */
    private void mergeNewItems(List<T> addedItemList)  {
        Stack<T> addStack = new Stack<>();
        // 筛选出不存在的数据
		for(T addedItem : addedItemList) {
            boolean addableItem = true;
            for (T timeItem : allItems) {
                if (timeItem.getStartTime() == addedItem.getStartTime()
                        && timeItem.getEndTime() == addedItem.getEndTime()) {
                    addableItem = false;
                    break;
                }
            }

            if (addableItem) {
                addStack.add(addedItem);
            }
        }

        // Each item goes in at its position by start time, so the list stays sorted.
        while (!addStack.isEmpty()) {
            // Items leave the stack in reverse input order. binarySearch gives each one's slot by
            // start time: with starts [0, 200], a span starting at 100 gets -2, which maps to
            // index 1.
            T timeItem = addStack.pop();
            int index = Collections.binarySearch(allItems, timeItem, TimeRange.BY_START_TIME);
            allItems.add(index < 0 ? -index - 1 : index, timeItem);
        }

        // 按开始时间排序
        sortItems(allItems, TimeRange.BY_START_TIME);

        return;
    }
}
