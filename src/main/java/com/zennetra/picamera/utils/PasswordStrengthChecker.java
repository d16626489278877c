/*
 * Rates a password by how many of four character kinds it contains: digits, ASCII lowercase, ASCII
 * uppercase, and symbols from a fixed set that includes full-width punctuation and space. Three or
 * more kinds count as strong, so "abc123" scores 2 and fails while "Abc123" scores 3 and passes.
 * Letters outside ASCII count toward no kind.
 */
package com.zennetra.picamera.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class PasswordStrengthChecker {
    private Pattern digitPattern = Pattern.compile("\\d");
    private Pattern lowercasePattern = Pattern.compile("[a-z]");
    private Pattern uppercasePattern = Pattern.compile("[A-Z]");
    private Pattern symbolPattern = Pattern.compile("[-`_~!@#$^&*()+=|{}':;',\\[\\]." +
            "《》/?~！@#￥……*（）——|{}【】‘；：”“'。，、？ %\"]");


    public boolean isStrongPassword(String password) {
        int strength = (!TextUtils.isEmpty(password)) ? countCharacterTypes(password) : 0;
        if (strength >= 3) {
            return true;
        }
        return false;
    }

    public int countCharacterTypes(String password) {
        int count = 0;

        if (TextUtils.isEmpty(password)) {
            return count;
        }

        if (digitPattern.matcher(password).find()) {
            count++;
        }

        if (lowercasePattern.matcher(password).find()) {
            count++;
        }

        if (uppercasePattern.matcher(password).find()) {
            count++;
        }

        if (symbolPattern.matcher(password).find()) {
            count++;
        }

        return count;
    }
}
