package com.zennetra.picamera.utils;

import android.app.Activity;

import com.zennetra.picamera.App;
import com.zennetra.picamera.mine.ProtocolActivity;
import com.zennetra.picamera.skyhttp.model.AgreementInfo;

/**
 * The acceptance of the service terms and privacy policy that goes with a sign-in (every sign-in
 * screen makes the user tick the agreement box), kept in the preferences (REPORT_AGREEMENT_INFO).
 */
public class AgreementStore {
    /** A signed-in account accepted the agreement. */
    public static void save() {
        AppPreferences.setAgreeProtocol(App.getInstance(), true);
        AppPreferences.setReportAgreementInfo(App.getInstance(), new AgreementInfo());
    }

    public static void onLoginSuccess() {
        save();
    }

    public static void clear() {
        AppPreferences.clearReportAgreementInfo(App.getInstance());
    }

    /**
     * Home of a signed-in user who never accepted the agreement on this device (a session kept
     * from before it was asked) opens the page that asks for it again.
     */
    public static void checkAgreement(Activity activity) {
        if (!AppPreferences.isAgreeProtocol(activity)) {
            ProtocolActivity.start(activity, ProtocolActivity.RENEW_AGREEMENT_URL);
        }
    }
}
