/*
 * Builds random strings from a fixed alphabet of letters and digits.
 */
package com.alibaba.android.multiendinonebridge;

import java.util.Random;

public class RandomUtils {

    public static String randomString(int number) {
        Random random = new Random();
        String string = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < number; i++) {
            // nextInt(62) yields 0..61, which matches the alphabet's 62 characters, so every index
            // is valid; a number of zero or less returns an empty string.
            sb.append(string.charAt(random.nextInt(62)));
        }
        return sb.toString();
    }

}
