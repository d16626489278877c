/*
 * Letters and digits alone ("abc123") are not strong, the same with a symbol added ("abc123!") is
 * strong, and an empty password is not.
 */
package com.zennetra.picamera.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordStrengthCheckerTest {
    @Test
    public void strongNeedsThreeClasses() {
        PasswordStrengthChecker checker = new PasswordStrengthChecker();
        assertFalse(checker.isStrongPassword("abc123"));
        assertTrue(checker.isStrongPassword("abc123!"));
        assertFalse(checker.isStrongPassword(""));
    }
}
