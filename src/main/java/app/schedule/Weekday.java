/*
 * Names the seven days plus a None placeholder, each carrying a small number that RecordPlan
 * stores in place of the constant. fromValue maps a number back to its constant. The static
 * helpers build common day lists, or classify a list by folding it into a seven-bit mask with one
 * bit per day from Monday upward. Each list helper returns a fresh ArrayList that callers may
 * change.
 */
package app.schedule;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public enum Weekday {
    // 要注意相互区别，不能有相同的编号。
    None(0),
    Monday(1),
    Tuesday(2),
    Wednesday(3),
    Thursday(4),
    Friday(5),
    Saturday(6),
    Sunday(7);

    private Weekday(int number) {
        this.number = number;
    }

    /**
     * Ors in 1 for Monday up to 64 for Sunday, so duplicates change nothing and None or null
     * elements add no bit; for example, [Monday, Wednesday, Monday] gives 1|4 = 5. Null or empty
     * input gives 0.
     */
    private static int toBitmask(List<Weekday> weekdays) {
        if (weekdays != null && !weekdays.isEmpty()) {
            int sum = 0;
            Iterator iterator = weekdays.iterator();

            while (iterator.hasNext()) {
                Weekday day = (Weekday) iterator.next();
                if (day == Weekday.Monday) {
                    sum |= 1;
                } else if (day == Weekday.Tuesday) {
                    sum |= 2;
                } else if (day == Weekday.Wednesday) {
                    sum |= 4;
                } else if (day == Weekday.Thursday) {
                    sum |= 8;
                } else if (day == Weekday.Friday) {
                    sum |= 16;
                } else if (day == Weekday.Saturday) {
                    sum |= 32;
                } else if (day == Weekday.Sunday) {
                    sum |= 64;
                }
            }

            return sum;
        } else {
            return 0;
        }
    }

    public static List<Weekday> emptyList() {
        return new ArrayList();
    }

    public static List<Weekday> allDays() {
        List<Weekday> list = new ArrayList();
        list.add(Monday);
        list.add(Tuesday);
        list.add(Wednesday);
        list.add(Thursday);
        list.add(Friday);
        list.add(Saturday);
        list.add(Sunday);
        return list;
    }

    /**
     * Only 1 to 7 pass the range check, so None is never returned. Reads the enum's public fields
     * by reflection, keeps those that are enum constants, and returns the first whose number
     * matches.
     */
    public static Weekday fromValue(int value) {
        if (value > 7 || value < 1) {
            return null;
        } else {
            Field[] fields = Weekday.class.getFields();
            Field[] candidates = fields;
            int count = fields.length;

            for (int index = 0; index < count; ++index) {
                Field field = candidates[index];
                if (field.getDeclaringClass() == Weekday.class && field.isEnumConstant()) {
                    try {
                        Weekday day = (Weekday) field.get(null);
                        if (day.getValue() == value) {
                            return day;
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }

            return null;
        }
    }

    /**
     * True only when none of the three groups is fully present. [Monday] gives mask 1 and is
     * custom, while [Saturday, Sunday, Monday] gives 97, whose weekend bits 96 are all set, so it
     * is not custom.
     */
    public static boolean isCustom(List<Weekday> weekdays) {
        return !isAllWeek(weekdays) && !isWeekend(weekdays) && !isWeekdays(weekdays);
    }

    /**
     * All seven bits set gives 127; a list missing any day falls short.
     */
    public static boolean isAllWeek(List<Weekday> weekdays) {
        int weekbits = toBitmask(weekdays);
        weekbits &= 127;
        return weekbits == 127;
    }

    /**
     * Checks only that Saturday (32) and Sunday (64) are both set; other bits are masked away, so
     * a full week also counts as weekend.
     */
    public static boolean isWeekend(List<Weekday> weekdays) {
        int weekbits = toBitmask(weekdays);
        weekbits &= 127;
        weekbits &= 96;
        return weekbits == 96;
    }

    /**
     * 31 covers Monday to Friday; as with isWeekend, extra weekend bits do not stop a match.
     */
    public static boolean isWeekdays(List<Weekday> weekdays) {
        int weekbits = toBitmask(weekdays);
        weekbits &= 127;
        weekbits &= 31;
        return weekbits == 31;
    }

    public static List<Weekday> weekendDays() {
        List<Weekday> list = new ArrayList();
        list.add(Saturday);
        list.add(Sunday);
        return list;
    }

    public static List<Weekday> weekdayList() {
        List<Weekday> list = new ArrayList();
        list.add(Monday);
        list.add(Tuesday);
        list.add(Wednesday);
        list.add(Thursday);
        list.add(Friday);
        return list;
    }

    public int getValue() {
        return this.number;
    }

    private final int number;
}
