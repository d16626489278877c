package com.zennetra.picamera.utils;

/**
 * App languages, each with its name in its own language. The ordinal is what AppPreferences
 * stores, so the order must not change.
 */
public enum LanguageType {
    ENGLISH("English"), CHINESE("中文"), German("Deutsch"), French("Français"), Vietnam("Tiếng Việt"),
    Spanish("Español"), RUSSIAN("Русский"), Turkish("Türkçe");

    private final String displayName;

    LanguageType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
