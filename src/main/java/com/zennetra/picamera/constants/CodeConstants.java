/*
 * Holds only int and String constants, grouped into nested static classes named CodeGroup plus a
 * letter or a letter and digit, with one top-level value CODE_125 and one String group,
 * ShareTargetType. No group has behavior or state, and callers read the values directly. Because
 * every member is a compile-time constant, Java inlines the value into each class that uses it, so
 * changing a number means recompiling every user. Most groups number their items from 0 upward,
 * but several break that pattern, so compare against the named constant instead of assuming ITEM_n
 * equals n.
 */
package com.zennetra.picamera.constants;

public class CodeConstants {

    /**
     * The value is written into the name, so the number and the name must change together.
     */
    public static final int CODE_125 = 125;

    public static final class CodeGroupX {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
        public static final int ITEM_2 =2;
        public static final int ITEM_3 =3;
        /**
         * ITEM_4 jumps to 99 instead of following on at 4, so code that treats this group as a
         * 0-based range or array index must handle it separately.
         */
        public static final int ITEM_4 =99;
    }

    public static final class CodeGroupY {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
        public static final int ITEM_2 =2;
        /**
         * As in CodeGroupX, the last item here is 99 rather than 3, which leaves a gap after 2.
         */
        public static final int ITEM_3 =99;
    }

    public static final class CodeGroupE {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
    }

    /**
     * From here on the groups are declared without final, but their members are still static final
     * constants.
     */
    public static class CodeGroupA0 {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
        public static final int ITEM_2 =2;
        public static final int ITEM_3 =3;
    }

    public static class CodeGroupO {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
    }

    public static class CodeGroupC0 {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
    }

    public static class CodeGroupI0 {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
        public static final int ITEM_2 =2;
    }

    public static class CodeGroupI {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
    }

    public static class CodeGroupV {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
    }

    public static class CodeGroupD0 {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
    }

    public static class CodeGroupD3 {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
        public static final int ITEM_2 =2;
    }

    public static class CodeGroupT {
        /**
         * ITEM_0 is -1 and no item holds 0, so a zero-initialized int field matches neither item.
         */
        public static final int ITEM_0 =-1;
        public static final int ITEM_1 =1;
    }

    public static class CodeGroupS {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
        public static final int ITEM_2 =2;
        public static final int ITEM_3 =3;
    }

    public static class CodeGroupF0 {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
        public static final int ITEM_2 =2;
        public static final int ITEM_3 =3;

        /**
         * ITEM_4 to ITEM_8 start a second run at 80 through 84, apart from the 0 to 3 run above,
         * so the group is not one contiguous range.
         */
        public static final int ITEM_4 =80;
        public static final int ITEM_5 =81;
        public static final int ITEM_6 =82;
        public static final int ITEM_7 =83;
        public static final int ITEM_8 =84;
    }

    public static class CodeGroupB0 {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
        public static final int ITEM_2 =2;
        public static final int ITEM_3 =3;
        public static final int ITEM_4 =4;
        public static final int ITEM_5 =5;
    }

    /**
     * This is the only group of String values, and Java's == on strings checks identity rather
     * than content, so callers comparing these should use equals.
     */
    public static class ShareTargetType {
        public static final String DEVICE ="device";
        public static final String ANNOUNCEMENT ="announcement";
        public static final String SHARE ="share";
    }

    public static class CodeGroupC {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
    }

    public static class CodeGroupL {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
    }

    public static class CodeGroupL0 {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
    }

    public static class CodeGroupJ0 {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
    }
    public static class CodeGroupJ {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
    }

    public static class CodeGroupM {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
        public static final int ITEM_2 =2;
        public static final int ITEM_3 =3;
    }

    public static class CodeGroupR {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
        public static final int ITEM_2 =2;
    }

    public static class CodeGroupQ {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
    }
    public static class CodeGroupH {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
        public static final int ITEM_2 =2;
        public static final int ITEM_3 =3;
    }

    public static class CodeGroupH0 {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
    }

    public static class CodeGroupW {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
        public static final int ITEM_2 =2;
        public static final int ITEM_3 =3;
        public static final int ITEM_4 =4;
        public static final int ITEM_5 =5;
    }
    public static class CodeGroupG0 {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
        public static final int ITEM_2 =2;
    }

    public static class CodeGroupK {
        /**
         * This group starts at 1, so ITEM_n holds n + 1, and a 0-based index such as 0 matches
         * none of its items.
         */
        public static final int ITEM_0 =1;
        public static final int ITEM_1 =2;
        public static final int ITEM_2 =3;
    }
    public static class CodeGroupU {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
    }

    public static class CodeGroupK0 {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
        /**
         * ITEM_1 through ITEM_4 all hold 1, so these four cannot be told apart by value and cannot
         * all appear as case labels in one switch.
         */
        public static final int ITEM_2 =1;
        public static final int ITEM_3 =1;
        public static final int ITEM_4 =1;
    }

    public static class CodeGroupG {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
    }

    public static class CodeGroupP {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
    }

    public static class CodeGroupB {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
    }

    public static class CodeGroupA {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
        public static final int ITEM_2 =2;
    }

    public static class CodeGroupF {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
        public static final int ITEM_2 =2;
    }

    public static class CodeGroupZ {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
    }

    public static class CodeGroupE0 {
        public static final int ITEM_0 =0;
        public static final int ITEM_1 =1;
    }
}
