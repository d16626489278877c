/*
 * A mutable time span with inclusive start and end, which the constructors and toString treat as
 * milliseconds, plus static lookups over lists of spans and pools for reuse. Seek code uses the
 * lookups to find the span at a time, the span to its left or right, or the next playable start
 * time. collectOverlapping gathers the spans that touch a window. findLeftItem, findRightItem and
 * findNearestStartTime check gaps only between neighbouring entries, so they rely on lists ordered
 * by start time. In both pools, obtain returns a pooled or new instance, and recycle clears it
 * before putting it back.
 */
package com.zennetra.picamera.pvr;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import com.zennetra.picamera.query.RecordListResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TimeRange {
    private long startTime;
    private long endTime;

    public TimeRange() {
    }

    public TimeRange(long start, long end) {
        this.startTime = start;
        this.endTime = end;
    }

    public TimeRange(RecordListResponse.Record record) {
        // Record times are multiplied by 1000, converting seconds to milliseconds: a begin time of
        // 1600 becomes 1600000, and the L suffix keeps the product long.
        this.startTime = record.getBeginTime() * 1000L;
        this.endTime = record.getEndTime() * 1000L;
    }

    /**
     * Among all spans containing the time, returns the one with the latest end, and the earlier
     * entry wins ties. For example, with [0..100] and [50..300], time 60 returns the second span;
     * if no span contains the time, it returns null.
     */
    public static <T extends TimeRange> T findItemContaining(@NonNull List<T> timeItemList, long time) {
        List<T> foundItems = new ArrayList<>();
        for (int i = 0, size = timeItemList.size(); i < size; i++) {
            T item = timeItemList.get(i);
            if (!item.containsTime(time)) {
                continue;
            }

            foundItems.add(item);
        }

        if (foundItems.size() > 0) {
            T foundItem = foundItems.get(0);
            for (int i = 1; i < foundItems.size(); i++) {
                T item = foundItems.get(i);
                if (foundItem.getEndTime() < item.getEndTime()) {
                    foundItem = item;
                }
            }
            return foundItem;
        }

        return null;
    }

    /**
     * Returns the span covering the time or lying to its left. Order of preference: a containing
     * span with the latest end, then the span just before a gap holding the time, then the last
     * span if the time is past its end, otherwise null. With [0..100] and [200..300], time 150
     * gives the first span, time 350 the last span, and time -5 null.
     */
    public static <T extends TimeRange> T findLeftItem(List<T> timeItemList, long time) {
        int size = timeItemList.size();
        if (0 == size) {
            return null;
        }

        // 只有一个记录
        if (1 == size) {
            TimeRange onlyTimeItem = timeItemList.get(0);

            boolean hasRecord = onlyTimeItem.containsTime(time);
            if (hasRecord) {
                return (T) onlyTimeItem;  // 包含的，返回此条记录
            }

            boolean onlyOne = time > onlyTimeItem.getEndTime();
            if (onlyOne) {
                return (T) onlyTimeItem;  // 左边的
            }

            return null;
        }

        // 是否有包含的对象
        List<T> containTimeList = new ArrayList<>();
        // 是否有间隔的对象
        List<T> spanTimeList = new ArrayList<>();

        TimeRange lastItem = null;
        for (int i = 0; i < size; i++) {
            T timeItem = timeItemList.get(i);

            // 是否在这个时间范围内
            if (timeItem.containsTime(time)) {
                containTimeList.add(timeItem);
            }

            // The i > 0 check keeps lastItem from being read while it is still null; gap bounds
            // are strict, because a time equal to a span's end counts as contained.
            if (i > 0 && time > lastItem.getEndTime() && time < timeItem.getStartTime()) {
                spanTimeList.add((T) lastItem);
            }

            lastItem = timeItem;
        }

        // 包含，优先选择
        if (containTimeList.size() > 0) {
            // Picks the containing span with the latest end.
            T leftestItem = containTimeList.get(0);
            for (int i = 1; i < containTimeList.size(); i++) {
                T item = containTimeList.get(i);
                if (leftestItem.getEndTime() < item.getEndTime()) {
                    leftestItem = item;
                }
            }
            return leftestItem;
        }

        // 间隔
        if (spanTimeList.size() > 0) {
            T leftestItem = spanTimeList.get(0);
            for (int i = 1; i < spanTimeList.size(); i++) {
                T item = spanTimeList.get(i);
                if (leftestItem.getEndTime() < item.getEndTime()) {
                    leftestItem = item;
                }
            }
            return leftestItem;
        }

        // 最后一条记录
        TimeRange lastTimeItem = timeItemList.get(size - 1);
        if (time > lastTimeItem.getEndTime()) {
            return (T) lastTimeItem;
        }

        return null;
    }

    /**
     * Mirror of findLeftItem for the right side: a containing span with the latest end, then the
     * span just after a gap holding the time, then the first span if the time is before its start,
     * otherwise null. With [0..100] and [200..300], time 150 gives the second span, time -5 the
     * first span, and time 350 null.
     */
    public static <T extends TimeRange> T findRightItem(List<T> timeItemList, long time) {
        int size = timeItemList.size();
        if (0 == size) {
            return null;
        }

        // 只有一个记录
        if (1 == timeItemList.size()) {
            T onlyTimeItem = timeItemList.get(0);

            boolean hasRecord = onlyTimeItem.containsTime(time);
            if (hasRecord) {
                return onlyTimeItem;  // 包含的，返回此条记录
            }

            boolean onlyOne = time < onlyTimeItem.getStartTime();
            if (onlyOne) {
                return (T) onlyTimeItem;  // 右边的
            }

            return null;
        }

        // 是否有包含的对象
        List<T> containTimeList = new ArrayList<>();
        // 是否有间隔的对象
        List<T> spanTimeList = new ArrayList<>();

        TimeRange lastItem = null;
        for (int i = 0; i < size; i++) {
            T timeItem = timeItemList.get(i);
            if (timeItem.containsTime(time)) {   // 是否在这个时间范围内
                containTimeList.add(timeItem);
            }

            if (i > 0 && time > lastItem.getEndTime() && time < timeItem.getStartTime()) {
                spanTimeList.add(timeItem);
            }

            lastItem = timeItem;
        }

        // 包含，优先选择
        if (containTimeList.size() > 0) {
            T leftestItem = containTimeList.get(0);
            for (int i = 1; i < containTimeList.size(); i++) {
                T item = containTimeList.get(i);
                if (leftestItem.getEndTime() < item.getEndTime()) {
                    leftestItem = item;
                }
            }
            return leftestItem;
        }

        // 间隔
        if (spanTimeList.size() > 0) {
            // Among spans that follow a gap holding the time, keeps the one with the earliest
            // start.
            T rightestItem = spanTimeList.get(0);
            for (int i = 1; i < spanTimeList.size(); i++) {
                T item = spanTimeList.get(i);
                if (rightestItem.getStartTime() > item.getStartTime()) {
                    rightestItem = item;
                }
            }
            return rightestItem;
        }

        T firstTimeItem = timeItemList.get(0);
        if (time < firstTimeItem.getStartTime()) {
            return firstTimeItem;
        }

        return null;
    }

    /**
     * Returns the time itself if any span contains it, the start of the next span if the time
     * falls in a gap or before the first span, and -1 for an empty list or a time past every span.
     * With [0..100] and [200..300], inputs 50, 150, -5 and 350 give 50, 200, 0 and -1.
     */
    public static <T extends TimeRange> long findNearestStartTime(List<T> timeItemList, long time) {
        int size = timeItemList.size();
        if (0 == size) {
            return -1;
        }

        // 只有一个记录
        if (1 == timeItemList.size()) {
            T onlyTimeItem = timeItemList.get(0);

            boolean hasRecord = onlyTimeItem.containsTime(time);
            if (hasRecord) { // 包含的，返回此条记录
                return time;
            }

            boolean onlyOne = time < onlyTimeItem.getStartTime();
            if (onlyOne) { // 右边的
                return onlyTimeItem.getStartTime();
            }

            return -1;
        }

        // 是否有间隔的对象
        List<T> spanTimeList = new ArrayList<>();

        // Scans from the last span backwards and returns as soon as a span contains the time.
        for (int i = size - 1; i >= 0; i--) {
            T timeItem = timeItemList.get(i);
            if (timeItem.containsTime(time)) {   // 是否在这个时间范围内
                return time;
            }

            if (i > 0) {
                T preTimeItem = timeItemList.get(i - 1);
                if (time > preTimeItem.getEndTime() && time < timeItem.getStartTime()) {
                    spanTimeList.add(timeItem);
                }
            }
        }

        // 间隔
        if (spanTimeList.size() > 0) {
            T rightestItem = spanTimeList.get(0);
            for (int i = 1; i < spanTimeList.size(); i++) {
                T item = spanTimeList.get(i);
                if (rightestItem.getStartTime() > item.getStartTime()) {
                    rightestItem = item;
                }
            }
            return rightestItem.getStartTime();
        }

        T firstTimeItem = timeItemList.get(0);
        if (time < firstTimeItem.getStartTime()) {
            return firstTimeItem.getStartTime();
        }

        return -1;
    }

    /**
     * A span matches when it lies inside the window or contains either window edge, which also
     * covers a span enclosing the whole window. For window 50..150, [0..100] matches by the start
     * edge and [120..130] by lying inside. Spans already in the output, as judged by equals, are
     * not added again but still count toward the true result.
     */
    public static <T extends TimeRange> boolean collectOverlapping(@NonNull List<T> wholeItemList,
                                                                   long startTime,
                                                                   long endTime,
                                                                   List<TimeRange> outSelectedList) {
        int overlappingCount = 0;
        for (TimeRange item : wholeItemList) {
            boolean overlapping = false;

            if (item.getStartTime() >= startTime && item.getEndTime() <= endTime) {
                overlapping = true;
            }

            if (startTime >= item.getStartTime() && startTime <= item.getEndTime()) {
                overlapping = true;
            }

            if (endTime >= item.getStartTime() && endTime <= item.getEndTime()) {
                overlapping = true;
            }

            if (overlapping) {
                ++overlappingCount;
                if (-1 == outSelectedList.indexOf(item)) {
                    outSelectedList.add(item);
                }
            }
        }

        // 排序
        Collections.sort(outSelectedList, BY_START_TIME);

        return overlappingCount > 0 ? true : false;
    }

    public void copyFrom(TimeRange other) {
        this.startTime = other.startTime;
        this.endTime = other.endTime;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares only start and end; collectOverlapping's indexOf relies on this to
        // skip spans with the same bounds.
        TimeRange other = (TimeRange) obj;
        if (null == other) {
            return false;
        }
        return this.startTime == other.startTime && this.endTime == other.endTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public boolean containsTime(long time) {
        // Both ends are inclusive: 100..200 contains both 100 and 200.
        return time >= startTime && time <= endTime;
    }

    public void clear() {
        this.startTime = 0;
        this.endTime = 0;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        // Builds a new formatter on each call and formats in the default time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startText = df.format(startTime);
        String endText = df.format(endTime);
        return "startTime: " + startTime + ", startTime text: " + startText
                + ", endTime: " + endTime + ", endTime text: " + endText;
    }

    /**
     * Shared start-time order, used by collectOverlapping and by the sorted insert in
     * VideoDataManager.
     */
    public static final Comparator<TimeRange> BY_START_TIME = new Comparator<TimeRange>() {
        @Override
        public int compare(TimeRange lhs, TimeRange rhs) {
            // The long difference is reduced modulo Integer.MAX_VALUE before the int cast, keeping
            // its sign.
            return (int) ((lhs.startTime - rhs.startTime) % Integer.MAX_VALUE);
        }
    };

    /**
     * Reuses lists through a SimplePool that keeps at most sizeOfPool idle lists; the pool
     * constructor rejects a size of zero or less.
     */
    public static class TimeRangeListPool<T extends TimeRange> {

        private Pools.SimplePool<List<T>> pool;

        public TimeRangeListPool(int sizeOfPool) {
            this.pool = new Pools.SimplePool<>(sizeOfPool);
        }

        public List<T> obtain() {
            // acquire yields null when the pool is empty, so a new list is created instead.
            List<T> instance = this.pool.acquire();
            if (null == instance) {
                instance = new ArrayList<>();
            }
            return instance;
        }

        public void recycle(List<T> timeItemList) {
            // Clearing before release makes obtain always hand out an empty list; releasing a list
            // that is already pooled makes SimplePool throw.
            timeItemList.clear();
            this.pool.release(timeItemList);
        }
    }

    public static class TimeRangePool {

        private Pools.SimplePool<TimeRange> pool;

        public TimeRangePool(int sizeOfPool) {
            this.pool = new Pools.SimplePool<>(sizeOfPool);
        }

        public TimeRange obtain() {
            TimeRange instance = this.pool.acquire();
            if (null == instance) {
                instance = new TimeRange();
            }
            return instance;
        }

        public void recycle(TimeRange instance) {
            // Zeroes start and end so that obtain returns a blank span.
            instance.clear();
            this.pool.release(instance);
        }
    }
}
