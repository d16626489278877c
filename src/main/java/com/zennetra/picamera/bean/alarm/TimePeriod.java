/*
 * Represents one weekly schedule slot: begin and end times in seconds of the day, repeat days kept
 * as comma-separated names such as mon,wed, an enable flag and a dayOfWeek value. The repeatDays
 * string is the source of truth: dayOfWeekList is rebuilt from it by getDayOfWeekList and
 * getRepeatDaysText, and written back into it by setDayOfWeekList. For overlap checks, each repeat
 * day is expanded into spans measured in seconds from the start of a Sunday-first week, and two
 * periods are compared span by span.
 */
package com.zennetra.picamera.bean.alarm;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

@TargetJsonORM
public class TimePeriod implements Parcelable {
    /**
     * Day numbers run from Sunday 0 to Saturday 6; they serve both as dayOfWeekList values and as
     * multipliers for week offsets in getRepeatIntervals.
     */
    public static final int SUNDAY = 0;
    public static final int MONDAY = 1;
    public static final int TUESDAY = 2;
    public static final int WEDNESDAY = 3;
    public static final int THURSDAY = 4;
    public static final int FRIDAY = 5;
    public static final int SATURDAY = 6;
    public static final String TAG = TimePeriod.class.getSimpleName();

	public static final int SECONDS_PER_DAY = 24 * 60 * 60;
    public static final int ENABLED = 1;
    public static final int DISABLED = 0;

    @SerializedName("BeginTime")
    private int beginTime;
    @SerializedName("EndTime")
    private int endTime;
    @SerializedName("DayOfWeek")
    private int dayOfWeek;
    @SerializedName("RepeatDays")
    private String repeatDays;
    @SerializedName("Enable")
    private int enable;

	/**
	 * Derived from repeatDays and left out of JSON; its contents are current only right after
	 * getDayOfWeekList, getRepeatDaysText or setDayOfWeekList.
	 */
	@IgnoreJsonORM
	private List<Integer> dayOfWeekList = new ArrayList<>();

    /**
     * Defaults to the whole day, 0 to 86399, enabled, with dayOfWeek 1 and no repeat days, so
     * getRepeatIntervals returns nothing until days are set.
     */
    public TimePeriod() {
        this.beginTime = 0;
        this.endTime = SECONDS_PER_DAY - 1;
        this.dayOfWeek = 1;
        this.enable = ENABLED;
    }

    public TimePeriod(int beginTime, int endTime, int dayOfWeek) {
        super();
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.dayOfWeek = dayOfWeek;
        this.enable = ENABLED;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on either side must be
     * mirrored on the other, or later values are read from the wrong slots.
     */
    protected TimePeriod(Parcel in) {
        this.beginTime = in.readInt();
        this.endTime = in.readInt();
        this.dayOfWeek = in.readInt();
        this.dayOfWeekList = new ArrayList<>();
        in.readList(dayOfWeekList, Integer.class.getClassLoader());
        this.repeatDays = in.readString();
        this.enable = in.readInt();
    }

	/**
	 * Copies only the serialized fields; dayOfWeekList starts empty and is rebuilt from the copied
	 * repeatDays the next time it is read.
	 */
	public TimePeriod(TimePeriod another) {
		this.beginTime = another.beginTime;
		this.endTime = another.endTime;
		this.dayOfWeek = another.dayOfWeek;
		this.repeatDays = another.repeatDays;
		this.enable = another.enable;
	}

	/**
	 * Unrecognised names, including ones with spaces or capitals, map to SUNDAY, so a malformed
	 * token quietly adds Sunday.
	 */
	private int dayNameToIndex(String name) {
        switch (name) {
            case "mon":
                return MONDAY;
            case "tue":
                return TUESDAY;
            case "wed":
                return WEDNESDAY;
            case "thu":
                return THURSDAY;
            case "fri":
                return FRIDAY;
            case "sat":
                return SATURDAY;
            case "sun":
                return SUNDAY;
        }
        return SUNDAY;
    }

    /**
     * Returns a one-element array holding a slot that covers the whole day on all seven days, the
     * shape isDefaultSchedule recognises; its dayOfWeek is set to SUNDAY, not the constructor's 1.
     */
    public static TimePeriod[] createDefaults() {
        TimePeriod[] defaultSettings = new TimePeriod[1];

        TimePeriod defaultSetting = new TimePeriod();
        defaultSetting.setBeginTime(0);
        defaultSetting.setEndTime(SECONDS_PER_DAY - 1);
        defaultSetting.setDayOfWeek(SUNDAY);
        defaultSetting.setEnable(ENABLED);
        defaultSetting.setRepeatDays("mon,tue,wed,thu,fri,sat,sun");
        defaultSettings[0] = defaultSetting;

        return defaultSettings;
    }

    /**
     * Appends each day name with a trailing comma and then drops the last comma, so [1, 3] gives
     * mon,wed; values outside 0 to 6 become sun, and an empty list sets repeatDays to null rather
     * than to an empty string.
     */
    private void updateRepeatDays() {
        StringBuilder stringBuilder = new StringBuilder();
        for (Integer dayOfWeek : dayOfWeekList) {
            switch (dayOfWeek) {
                case MONDAY:
                    stringBuilder.append("mon,");
                    break;
                case TUESDAY:
                    stringBuilder.append("tue,");
                    break;
                case WEDNESDAY:
                    stringBuilder.append("wed,");
                    break;
                case THURSDAY:
                    stringBuilder.append("thu,");
                    break;
                case FRIDAY:
                    stringBuilder.append("fri,");
                    break;
                case SATURDAY:
                    stringBuilder.append("sat,");
                    break;
                case SUNDAY:
                default:
                    stringBuilder.append("sun,");
                    break;
            }
        }
        repeatDays = TextUtils.isEmpty(stringBuilder) ? null :
                stringBuilder.substring(0, stringBuilder.length() - 1);
    }

	/**
	 * True only for a single slot from 0 to 86399 whose repeat text is at least 27 characters
	 * long, the length of the full seven-day list; neither the enable flag nor the actual day
	 * names are checked.
	 */
	public static boolean isDefaultSchedule(TimePeriod[] schedule) {
        boolean result = false;
        if (schedule != null && schedule.length == 1) {// 只有一个时间段的
            TimePeriod scheduleItemSetting = schedule[0];
            if (scheduleItemSetting.getBeginTime() == 0
					&& scheduleItemSetting.getEndTime() == (SECONDS_PER_DAY - 1)
                    && scheduleItemSetting.getRepeatDays() != null
					&& scheduleItemSetting.getRepeatDays().length() >= "mon,tue,wed,thu,fri,sat,sun".length()) {  //有效的重复日期
                result = true;
            }
        }

        return result;
    }

	/**
	 * Clears and refills dayOfWeekList, then sorts it so days come out Sunday first; a repeated
	 * name produces a repeated entry.
	 */
	private void parseRepeatDays() {
		dayOfWeekList.clear();
		if (!TextUtils.isEmpty(repeatDays)) {
			String[] dayNames = repeatDays.split(",");
			if (dayNames != null) {
				for (String dayName : dayNames) {
					dayOfWeekList.add(dayNameToIndex(dayName));
				}
			}
		}
		Collections.sort(dayOfWeekList);
	}

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBeginTime() {
        return beginTime;
    }

	/**
	 * Each repeat day becomes a span of week seconds: day number times 86400, plus begin and plus
	 * end. If the end runs past the week's end at 604800, the span is split there and the rest
	 * restarts at 0; for example, Saturday with begin 0 and end 90000 gives 518400 to 604800 and 0
	 * to 3600. With no days, the list is empty.
	 */
	public List<DayTimeSpan> getRepeatIntervals() {
		List<DayTimeSpan> spans = new ArrayList<>();
		List<Integer> dayList = getDayOfWeekList();
		if (dayList == null || dayList.isEmpty()) {
			return spans;
		}
		for (int index = 0; index < dayList.size(); ++index) {
			int dayOffset = dayList.get(index) * SECONDS_PER_DAY;
			int current = beginTime + dayOffset;
			int compare = endTime + dayOffset;
			if (compare > SECONDS_PER_DAY * 7) {
				spans.add(new DayTimeSpan(current, SECONDS_PER_DAY * 7));
				spans.add(new DayTimeSpan(0, compare % (SECONDS_PER_DAY * 7)));
			} else {
				spans.add(new DayTimeSpan(current, compare));
			}
		}
		return spans;
	}

    /**
     * Compares begin, end, dayOfWeek, repeatDays text and enable; hashCode uses only the first
     * three, so equal objects still hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof TimePeriod)) return false;

        TimePeriod that = (TimePeriod) o;
        return getBeginTime() == that.getBeginTime() &&
                getEndTime() == that.getEndTime() &&
                getDayOfWeek() == that.getDayOfWeek() &&
                TextUtils.equals(getRepeatDays(), that.getRepeatDays()) &&
                getEnable() == that.getEnable();
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    /**
     * Looks up the localised name for a Sunday-first day number; any number outside 0 to 6 gives
     * an empty string.
     */
    public String getDayName(@NonNull Resources resources, int dayOfWeek) {
        int resId;
        switch (dayOfWeek) {
            case MONDAY:
                resId = R.string.monday;
                break;
            case TUESDAY:
                resId = R.string.tuesday;
                break;
            case WEDNESDAY:
                resId = R.string.wednesday;
                break;
            case THURSDAY:
                resId = R.string.thursday;
                break;
            case FRIDAY:
                resId = R.string.friday;
                break;
            case SATURDAY:
                resId = R.string.saturday;
                break;
            case SUNDAY:
                resId = R.string.sunday;
                break;
            default:
                return "";
        }
        return resources.getString(resId);
    }

    public int getEnable() {
        return enable;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getBeginTime(), getEndTime(), getDayOfWeek());
    }

    public int getEndTime() {
        return endTime;
    }

    public String getRepeatDays() {
        return repeatDays;
    }

    /**
     * Reparses repeatDays on each call and returns the internal list itself, so edits to the
     * returned list are overwritten at the next call; use setDayOfWeekList to change the days.
     */
    public List<Integer> getDayOfWeekList() {
    	parseRepeatDays();
        return dayOfWeekList;
    }

	/**
	 * 将重复日期转换为可读的星期文本
	 */
    public String getRepeatDaysText(Resources res) {
        parseRepeatDays();
    	StringBuilder text = new StringBuilder();
    	if (dayOfWeekList != null) {
	        for (Integer dayOfWeek : dayOfWeekList) {
		        text.append(getDayName(res, dayOfWeek)).append(" ");
	        }
        }
        return text.toString();
    }

    /**
     * Two spans overlap when the later begin comes before the earlier end, so touching spans such
     * as 100 to 200 and 200 to 300 do not count; if either period has no repeat days, the result
     * is false.
     */
    public boolean overlapsWith(TimePeriod other) {
		List<DayTimeSpan> currentRepeatList = getRepeatIntervals();
		List<DayTimeSpan> otherRepeatList = other.getRepeatIntervals();
		if (currentRepeatList == null || currentRepeatList.isEmpty()) {
			AppLog.warn(TAG, "current DayOfWeekInfo repeatList is empty");
			return false;
		}
		if (otherRepeatList == null || otherRepeatList.isEmpty()) {
			AppLog.warn(TAG, "other DayOfWeekInfo repeatList is empty");
			return false;
		}
		for (DayTimeSpan curTimeSpan : currentRepeatList) {
			for (DayTimeSpan otherTimeSpan : otherRepeatList) {
				// 开始时间比较,取大值比
				int maxBeginTime = Math.max(curTimeSpan.getBeginTime(), otherTimeSpan.getBeginTime());
				// 结束时间比较,取小值比
				int minEndTime = Math.min(curTimeSpan.getEndTime(), otherTimeSpan.getEndTime());
				if (maxBeginTime < minEndTime) {
					AppLog.error(TAG, "src:" + curTimeSpan + ", compare:" + otherTimeSpan);
					return true;
				}
			}
		}
		return false;
    }


    /**
     * Reports a clash when the other span's begin moved earlier by interval, or its end moved
     * later by interval, falls inside a current span, both ends included; for example, current
     * 1000 to 2000 and other 2500 to 3000 with interval 600 clash because 1900 falls inside. Only
     * those two shifted points are tested.
     */
    public boolean overlapsWithOffset(TimePeriod other, int interval) {
		List<DayTimeSpan> currentRepeatList = getRepeatIntervals();
		List<DayTimeSpan> otherRepeatList = other.getRepeatIntervals();
		if (currentRepeatList == null || currentRepeatList.isEmpty()) {
			AppLog.warn(TAG, "current DayOfWeekInfo repeatList is empty");
			return false;
		}
		if (otherRepeatList == null || otherRepeatList.isEmpty()) {
			AppLog.warn(TAG, "other DayOfWeekInfo repeatList is empty");
			return false;
		}
		for (DayTimeSpan curTimeSpan : currentRepeatList) {
			for (DayTimeSpan otherTimeSpan : otherRepeatList) {
				// 开始时间比较
				int maxBeginTime = otherTimeSpan.beginTime - interval;
				if (maxBeginTime >= curTimeSpan.beginTime && maxBeginTime <= curTimeSpan.endTime) {
					AppLog.error(TAG, "compare begin,src:" + curTimeSpan + ", compare:"
							+ otherTimeSpan + ", interval:" + interval);
					return true;
				}
				// 结束时间比较
				int minEndTime = otherTimeSpan.endTime + interval;
				if (minEndTime >= curTimeSpan.beginTime && minEndTime <= curTimeSpan.endTime) {
					AppLog.error(TAG, "compare end,src:" + curTimeSpan + ", compare:"
							+ otherTimeSpan + ", interval:" + interval);
					return true;
				}
			}
		}
		return false;
    }

    public boolean hasRepeatDays() {
        return !TextUtils.isEmpty(repeatDays);
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setRepeatDays(String repeatDays) {
        this.repeatDays = repeatDays;
    }

	/**
	 * The caller's list becomes the internal list, and repeatDays is regenerated from it; the next
	 * getDayOfWeekList clears and refills that same list object.
	 */
	public void setDayOfWeekList(List<Integer> dayOfWeekList) {
		this.dayOfWeekList = dayOfWeekList;
		updateRepeatDays();
	}

    @Override
    public String toString() {
        return "DayOfWeekTimeInfo{" +
                "beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", dayOfWeek=" + dayOfWeek +
				", dayOfWeekList = " + Arrays.toString(dayOfWeekList.toArray()) +
				", repeatDays=" + repeatDays +
                ", enable=" + enable +
                '}';
    }

	/**
	 * Writes the derived dayOfWeekList as well as repeatDays, in the order the Parcel constructor
	 * reads them back.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.beginTime);
		parcel.writeInt(this.endTime);
		parcel.writeInt(this.dayOfWeek);
		parcel.writeList(this.dayOfWeekList);
		parcel.writeString(repeatDays);
		parcel.writeInt(this.enable);
	}

	public static final Creator<TimePeriod> CREATOR = new Creator<TimePeriod>() {
		@Override
		public TimePeriod createFromParcel(Parcel in) {
			return new TimePeriod(in);
		}

		@Override
		public TimePeriod[] newArray(int size) {
			return new TimePeriod[size];
		}
	};

	/**
	 * A week-relative span in seconds, used only by the overlap checks, each of which decides for
	 * itself whether the ends count as inside.
	 */
	private class DayTimeSpan {
        private int beginTime;
        private int endTime;

		public DayTimeSpan(int beginTime, int endTime) {
			this.beginTime = beginTime;
			this.endTime = endTime;
		}

		public int getBeginTime() {
			return beginTime;
		}

		public int getEndTime() {
			return endTime;
		}

		public void setBeginTime(int beginTime) {
			this.beginTime = beginTime;
		}

		public void setEndTime(int endTime) {
			this.endTime = endTime;
		}

		@NonNull
		@Override
		public String toString() {
			return "CompareDayOfWeek{" + "beginTime=" + beginTime +
					", endTime=" + endTime +
					'}';
		}
	}
}
