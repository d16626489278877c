package com.zennetra.picamera.utils;

/**
 * App languages. The ordinal is what AppPreferences stores, so the order must not change.
 */
public enum LanguageType {
    ENGLISH, CHINESE, German, French, Vietnam, Spanish, RUSSIAN, Turkish
}
