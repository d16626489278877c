/*
 * Supplies the time ruler with its current tick scale, chosen from six TimeConverter levels held
 * coarsest first (300 s) to finest (5 s). A cursor into that list is moved one step by the
 * delegate methods, or set directly through a ZOOM_LEVEL constant that a static table maps to a
 * level class and setLevel maps to a list index. updateLevelByDuration picks the constant from the
 * length of a time range. Each level rounds times to its own tick unit and ranks ticks as major,
 * half or finer marks.
 */
package com.zennetra.picamera.pvr;

import androidx.collection.SparseArrayCompat;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.pvr.view.TimeConverter;
import com.zennetra.picamera.pvr.view.TimeRulerDelegate;

import java.util.LinkedList;

public class ZoomLevelManager implements TimeRulerDelegate {

    private static final String TAG = "ZoomLevelManager";

    private LinkedList<TimeConverter> levels = new LinkedList<>();

    private int currentIndex = -1;

    /**
     * When it returns true it has moved the cursor one level coarser; at the coarsest level it
     * returns false and leaves the cursor alone. Every call can change the level, so it is not a
     * read-only check.
     */
    @Override
    public boolean isDragging() {
        if (currentIndex > 0) {
            currentIndex--;
            return true;
        } else
            return false;
    }

    /**
     * Mirror of isDragging: moves the cursor one level finer when possible and returns whether it
     * did; at the 5 s level it returns false.
     */
    @Override
    public boolean isEnabled() {

        if (currentIndex < levels.size() - 1) {
            currentIndex++;
            return true;
        } else
            return false;
    }

    @Override
    public TimeConverter getTimeConverter() {
        return levels.get(currentIndex);
    }

    /**
     * List order matters: index 0 is the coarsest level and the stepping methods depend on that
     * order; the default is the coarsest level.
     */
    public ZoomLevelManager() {
        levels.add(new Level300s());
        levels.add(new Level150s());
        levels.add(new Level75s());
        levels.add(new Level50s());
        levels.add(new Level25s());
        levels.add(new Level5s());

        setLevel(ZOOM_LEVEL_6);
    }


    /**
     * @param timeRange 需要一个时间范围来决定当前刻度尺等级
     */
    public void updateLevelByDuration(TimeRange timeRange) {

        // Example: a 20-minute range is 1200000 ms, not under 15 minutes but under 30, so it gets
        // ZOOM_LEVEL_3 and the 50 s scale; a range whose end precedes its start falls into the
        // first branch.
        long duration = timeRange.getEndTime() - timeRange.getStartTime();

        AppLog.debug(TAG, "duration: " + duration);

        int level;

        if (duration < 60000L)//一分钟以内
            level = ZoomLevelManager.ZOOM_LEVEL_1;
        else if (duration < 15 * 60000L)//15分钟以内
            level = ZoomLevelManager.ZOOM_LEVEL_2;
        else if (duration < 30 * 60000L)//半小时以内
            level = ZoomLevelManager.ZOOM_LEVEL_3;
        else if (duration < 60 * 60000L)//一小时以内
            level = ZoomLevelManager.ZOOM_LEVEL_4;
        else if (duration < 3 * 3600000L)//三小时以内
            level = ZoomLevelManager.ZOOM_LEVEL_5;
        else //三小时以上
            level = ZoomLevelManager.ZOOM_LEVEL_6;

        setLevel(level);

    }

    /**
     * Constant 1 maps to the finest scale and 6 to the coarsest, the reverse of the list order.
     */
    private static SparseArrayCompat<Class<?>> levelClasses = new SparseArrayCompat<>();

    static {
        levelClasses.put(ZoomLevelManager.ZOOM_LEVEL_1, Level5s.class);
        levelClasses.put(ZoomLevelManager.ZOOM_LEVEL_2, Level25s.class);
        levelClasses.put(ZoomLevelManager.ZOOM_LEVEL_3, Level50s.class);
        levelClasses.put(ZoomLevelManager.ZOOM_LEVEL_4, Level75s.class);
        levelClasses.put(ZoomLevelManager.ZOOM_LEVEL_5, Level150s.class);
        levelClasses.put(ZoomLevelManager.ZOOM_LEVEL_6, Level300s.class);
    }

    /**
     * level must be one of the six constants, since the table has no fallback for other values;
     * the loop keeps the last matching index, and each class occurs once in the list.
     */
    public void setLevel(int level){
        Class<?> clazz = levelClasses.get(level);

        for (int i = 0; i < levels.size(); i++) {
            if(clazz.isInstance(levels.get(i)))
                currentIndex = i;
        }
    }

    public static final int ZOOM_LEVEL_1 = 1;
    public static final int ZOOM_LEVEL_2 = 2;
    public static final int ZOOM_LEVEL_3 = 3;
    public static final int ZOOM_LEVEL_4 = 4;
    public static final int ZOOM_LEVEL_5 = 5;
    public static final int ZOOM_LEVEL_6 = 6;

    protected static class Level300s implements TimeConverter {
        @Override
        public long getMinTime() {
            return 300 * 1000L;
        }

        /**
         * Rounds to the nearest minute by adding half a unit before integer division. Example:
         * 89999 becomes 60000 and 90000 becomes 120000.
         */
        @Override
        public long toPosition(long millSec) {
            long startPosition = 1000L * 30;
            long unit = 60000L;
            return ((millSec + startPosition) / unit) * unit;
        }


        /**
         * Returns 1 on whole hours, 2 on half hours, 3 on ten-minute marks and 0 elsewhere; the
         * largest interval is tested first, so a whole hour is never reported as 2 or 3.
         */
        @Override
        public int getLevelAt(long position) {
            long anchors = 3600000L;
            if ((0 == position % anchors)) {
                return 1;
            }

            if ((0 == position % (anchors / 2))) {
                return 2;
            }
            if ((0 == position % (anchors / 6))) {
                return 3;
            }

            return 0;
        }
    }

    protected static class Level150s implements TimeConverter {
        @Override
        public long getMinTime() {
            return 150 * 1000L;
        }

        /**
         * Same rounding with a 30 s unit: 44999 becomes 30000 and 45000 becomes 60000.
         */
        @Override
        public long toPosition(long millSec) {
            long startPosition = 1000L * 15;
            long unit = 60000L / 2;
            return ((millSec + startPosition) / unit) * unit;
        }

        /**
         * Levels 1 to 3 fall every 30, 15 and 5 minutes.
         */
        @Override
        public int getLevelAt(long position) {
            long anchors = 60000L * 30;

            if ((0 == position % anchors)) {
                return 1;
            }

            if ((0 == position % (anchors / 2))) {
                return 2;
            }

            if ((0 == position % (anchors / 6))) {
                return 3;
            }
            return 0;
        }
    }

    protected static class Level75s implements TimeConverter {
        @Override
        public long getMinTime() {
            return 75 * 1000L;
        }

        /**
         * Rounds to the nearest 15 s; 1000L * 75 / 10 is 7500, half the unit.
         */
        @Override
        public long toPosition(long millSec) {
            long startPosition = 1000L * 75 / 10;
            long unit = 1000L * 15L;
            return ((millSec + startPosition) / unit) * unit;
        }

        /**
         * Dividing anchors by 2 and then by 3 gives 15, 7.5 and 2.5 minutes for levels 1 to 3.
         */
        @Override
        public int getLevelAt(long position) {

            long anchors = 60000L * 15;
            if ((0 == position % anchors)) {
                return 1;
            }
            anchors = anchors / 2;
            if ((0 == position % anchors)) {
                return 2;
            }
            anchors = anchors / 3;
            if ((0 == position % anchors)) {
                return 3;
            }


            return 0;
        }
    }

    protected static class Level50s implements TimeConverter {
        @Override
        public long getMinTime() {
            return 50 * 1000L;
        }

        /**
         * Rounds to the nearest 10 s, using a 5 s offset.
         */
        @Override
        public long toPosition(long millSec) {
            long startPosition = 1000L * 5;
            long unit = 60000L / 6L;
            return ((millSec + startPosition) / unit) * unit;
        }

        /**
         * Levels 1 to 3 fall every 600000, 300000 and 100000 ms.
         */
        @Override
        public int getLevelAt(long position) {
            long anchors = 60000L * 10;

            if ((0 == position % anchors)) {
                return 1;
            }

            if ((0 == position % (anchors / 2))) {
                return 2;
            }

            if ((0 == position % (anchors / 6))) {
                return 3;
            }
            return 0;
        }
    }

    protected static class Level25s implements TimeConverter {
        @Override
        public long getMinTime() {
            return 25 * 1000L;
        }

        /**
         * Rounds to the nearest 5 s; 1000L * 5 / 2 is 2500, half the unit.
         */
        @Override
        public long toPosition(long millSec) {
            long startPosition = 1000L * 5 / 2;
            long unit = 60000L / 12L;
            return ((millSec + startPosition) / unit) * unit;
        }

        /**
         * Levels 1 to 3 fall every 5 minutes, 2.5 minutes and 50 s.
         */
        @Override
        public int getLevelAt(long position) {

            long anchors = 60000L * 5;
            if ((0 == position % anchors)) {
                return 1;
            }
            anchors = anchors / 2;
            if ((0 == position % anchors)) {
                return 2;
            }
            anchors = anchors / 3;
            if ((0 == position % anchors)) {
                return 3;
            }


            return 0;
        }
    }

    protected static class Level5s implements TimeConverter {
        @Override
        public long getMinTime() {
            return 5 * 1000L;
        }

        /**
         * Rounds to the nearest whole second. Example: 1499 becomes 1000 and 1500 becomes 2000.
         */
        @Override
        public long toPosition(long millSec) {


            long scaleTime = 1000L;

            return (millSec + scaleTime / 2) / scaleTime * scaleTime;
        }

        /**
         * Levels 1 to 3 fall on whole minutes, half minutes and 10 s marks.
         */
        @Override
        public int getLevelAt(long position) {


            if ((0 == position % (60000L))) {
                return 1;
            }
            if ((0 == position % (60000L / 2))) {
                return 2;
            }
            if ((0 == position % (60000L / 6))) {
                return 3;
            }


            return 0;
        }
    }
}
