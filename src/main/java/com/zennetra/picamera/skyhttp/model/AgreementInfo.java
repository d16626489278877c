package com.zennetra.picamera.skyhttp.model;

/**
 * The agreement acceptance kept in preferences (AppPreferences REPORT_AGREEMENT_INFO) until it is
 * reported. Stored and read back whole through Gson; no caller reads a field of it yet.
 */
public class AgreementInfo {
}
