/*
 * Holds integer result codes as public static final int constants: negative, zero and positive
 * values for other classes to compare results against. The class has no methods and no state.
 * Several names share one value, so a code cannot always be mapped back to a single name.
 */
package com.alibaba.ailabs.iot.mesh;

/**
 * These are compile-time constants, so Java copies their values into every class that reads them;
 * changing a value means recompiling those classes as well.
 */
public class MeshCodes {

    public static final int CODE_MINUS_31 = -31;

    public static final int CODE_MINUS_32 = -32;

    public static final int CODE_MINUS_20 = -20;

    public static final int CODE_MINUS_21 = -21;

    public static final int CODE_MINUS_22 = -22;

    public static final int CODE_MINUS_23 = -23;

    public static final int CODE_MINUS_24 = -24;

    public static final int CODE_MINUS_25 = -25;

    public static final int CODE_MINUS_26 = -26;

    public static final int CODE_MINUS_27 = -27;

    public static final int CODE_MINUS_28 = -28;

    public static final int CODE_MINUS_29 = -29;

    public static final int CODE_MINUS_40 = -40;

    public static final int CODE_MINUS_41 = -41;

    public static final int CODE_MINUS_60 = -60;

    public static final int CODE_MINUS_61 = -61;

    public static final int CODE_MINUS_62 = -62;

    public static final int CODE_MINUS_63 = -63;

    public static final int CODE_MINUS_64 = -64;

    public static final int CODE_MINUS_65 = -65;

    public static final int CODE_MINUS_66 = -66;

    public static final int CODE_MINUS_67 = -67;

    public static final int CODE_MINUS_68 = -68;

    public static final int CODE_MINUS_69 = -69;

    public static final int CODE_MINUS_70 = -70;

    public static final int CODE_MINUS_71 = -71;

    /**
     * Positive codes are interleaved with negative ones, but declaration order has no effect on
     * the values, so the constants can be regrouped without changing behaviour.
     */
    public static final int CODE_1 = 1;

    public static final int CODE_MINUS_72 = -72;

    public static final int CODE_2 = 2;

    public static final int CODE_MINUS_73 = -73;

    public static final int CODE_3 = 3;

    public static final int CODE_MINUS_74 = -74;

    public static final int CODE_4 = 4;

    public static final int CODE_MINUS_75 = -75;

    public static final int CODE_5 = 5;

    public static final int CODE_MINUS_76 = -76;

    public static final int CODE_6 = 6;

    public static final int CODE_MINUS_77 = -77;

    public static final int CODE_7 = 7;

    public static final int CODE_MINUS_50 = -50;

    public static final int CODE_8 = 8;

    public static final int CODE_MINUS_51 = -51;

    public static final int CODE_9 = 9;

    public static final int CODE_MINUS_52 = -52;

    public static final int CODE_10 = 10;

    public static final int CODE_MINUS_53 = -53;

    public static final int CODE_0 = 0;

    /**
     * Same value as CODE_MINUS_60, so == cannot tell them apart, and one switch cannot list both
     * as case labels.
     */
    public static final int CODE_MINUS_60_ALIAS = -60;

    public static final int CODE_MINUS_1 = -1;

    /**
     * Equal to CODE_MINUS_61; the same duplicate-case rule applies.
     */
    public static final int CODE_MINUS_61_ALIAS = -61;

    public static final int CODE_MINUS_2 = -2;

    public static final int CODE_MINUS_62_ALIAS = -62;

    public static final int CODE_MINUS_3 = -3;

    public static final int CODE_MINUS_63_ALIAS = -63;

    public static final int CODE_MINUS_4 = -4;

    /**
     * Equal to CODE_MINUS_64, like the other _ALIAS constants to their counterparts.
     */
    public static final int CODE_MINUS_64_ALIAS = -64;

    public static final int CODE_MINUS_5 = -5;

    public static final int CODE_20 = 20;

    public static final int CODE_MINUS_6 = -6;

    public static final int CODE_MINUS_70_ALIAS = -70;

    public static final int CODE_MINUS_7 = -7;

    public static final int CODE_MINUS_71_ALIAS = -71;

    public static final int CODE_MINUS_8 = -8;

    public static final int CODE_MINUS_9 = -9;

    public static final int CODE_MINUS_10 = -10;

    public static final int CODE_MINUS_11 = -11;

    /**
     * Same value as CODE_0, so a status of 0 matches both names.
     */
    public static final int CODE_0_ALIAS = 0;

    public static final int CODE_MINUS_13 = -13;

    public static final int CODE_MINUS_14 = -14;

    /**
     * Names are not unique per value: reverse lookup is ambiguous for -60 to -64, -70, -71 and 0.
     */
    public static final int CODE_MINUS_30 = -30;

}
