/*
 * Holds one recording schedule entry: a channel number, the days it runs, start and end times kept
 * as strings, and an on/off flag. Days are stored as their Weekday numbers in an int array, and
 * weekCount mirrors the array length whenever the days are set through setWeekdays or copy.
 * getWeekdays turns the numbers back into Weekday constants through Weekday.fromValue. equals,
 * hashCode and toString all read the same six fields.
 */
package app.schedule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordPlan implements Serializable {
    int recordNo;       // 录制通道
    /**
     * Number of entries in weekdays; setWeekdays and copy keep it equal to the array length, and
     * equals compares it as well as the array itself.
     */
    int weekCount;
    /**
     * Weekday numbers as returned by Weekday.getValue; stays null until setWeekdays receives a
     * non-null list.
     */
    int[] weekdays;
    String startTime;    // 开始时间
    String endTime;      // 结束时间
    boolean statusOpen;  // 录制是否开启

    public RecordPlan() {
    }

    /**
     * Copies through the public setters, except weekdays, whose stored values are copied as they
     * are. weekCount is not copied directly; it is set from the length of the copied array.
     */
    public RecordPlan copy() {
        RecordPlan ret = new RecordPlan();
        ret.setRecordNo(getRecordNo());
        ret.weekdays = weekdays != null ? weekdays.clone() : new int[0];
        ret.weekCount = ret.weekdays.length;
        ret.setStatusOpen(isStatusOpen());
        ret.setStartTime(getStartTime());
        ret.setEndTime(getEndTime());
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecordPlan that = (RecordPlan) o;

        if (recordNo != that.recordNo) return false;
        if (weekCount != that.weekCount) return false;
        if (statusOpen != that.statusOpen) return false;
        // Arrays.equals compares element by element in order, so the same days listed in a
        // different order make two plans unequal.
        if (!Arrays.equals(weekdays, that.weekdays)) return false;
        if (startTime != null ? !startTime.equals(that.startTime) : that.startTime != null)
            return false;
        return endTime != null ? endTime.equals(that.endTime) : that.endTime == null;

    }

    @Override
    public int hashCode() {
        // Mixes the same six fields that equals compares, so equal plans hash alike;
        // Arrays.hashCode gives 0 for a null array.
        int result = recordNo;
        result = 31 * result + weekCount;
        result = 31 * result + Arrays.hashCode(weekdays);
        result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
        result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
        result = 31 * result + (statusOpen ? 1 : 0);
        return result;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getRecordNo() {
        return recordNo;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Builds a new list on each call, and an unset array yields an empty list. A stored number
     * outside 1 to 7, such as None's 0, comes back as a null element because fromValue returns
     * null for it.
     */
    public List<Weekday> getWeekdays() {
        List<Weekday> list = new ArrayList<Weekday>();
        if (weekdays != null) {
            for (int i = 0; i < weekdays.length; i++) {
                list.add(Weekday.fromValue(weekdays[i]));
            }
        }
        return list;
    }

    public int getWeekCount() {
        return weekCount;
    }

    public boolean isStatusOpen() {
        return statusOpen;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setRecordNo(int recordNo) {
        this.recordNo = recordNo;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatusOpen(boolean statusOpen) {
        this.statusOpen = statusOpen;
    }

    /**
     * A null list leaves both weekdays and weekCount as they were, and a null element in the list
     * throws NullPointerException at getValue. For example, [Monday, Friday] stores {1, 5} with a
     * count of 2.
     */
    public void setWeekdays(List<Weekday> days) {
        if (days != null) {
            weekCount = days.size();
            weekdays = new int[weekCount];
            for (int i = 0; i < weekCount; i++) {
                weekdays[i] = days.get(i).getValue();
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("RecordPlan");
        sb.append("{record_no=").append(recordNo);
        sb.append(", week_count=").append(weekCount);
        sb.append(", week=").append(Arrays.toString(weekdays));
        sb.append(", start_time='").append(startTime).append('\'');
        sb.append(", end_time='").append(endTime).append('\'');
        sb.append(", status_open=").append(statusOpen);
        sb.append('}');
        return sb.toString();
    }
}
