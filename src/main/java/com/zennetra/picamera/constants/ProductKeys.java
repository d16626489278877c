/*
 * Holds ten fixed String constants, KEY_0 to KEY_9, with no logic. Each value is an opaque token
 * whose exact characters matter, so none should be retyped or altered.
 */
package com.zennetra.picamera.constants;

public class ProductKeys {
    public static final String KEY_0 = "a1QnwSnBdBT";
    public static final String KEY_1 ="a1zgZCfquML";
    public static final String KEY_2 = "a1gPGmIxDQk";
    public static final String KEY_3 = "a1gus03X0ok";
    public static final String KEY_4 = "a1tIpyahc6h";
    public static final String KEY_5 = "a1hDJ8UUhDL";
    public static final String KEY_6 ="a1ncKlsNu7i";
    public static final String KEY_7 ="a1AinIOGr6k";
    public static final String KEY_8 = "a1rUks7obOM";
    public static final String KEY_9 = "a1IMxCxWJA3";

}
