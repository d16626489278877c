/*
 * Registers this app with the Android telecom framework as a call provider whose connections go to
 * VoiceConnectionService, and hands incoming calls to the system. One shared instance keeps the
 * account handle and TelecomManager that reregisterAccount fills in. reportIncomingCall and
 * isPhoneAccountEnabled act only after that call has run and the user has enabled the account,
 * which openPhoneAccountSettings lets them do. Below API 23 every method returns without acting.
 */
package com.zennetra.picamera.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.zennetra.picamera.R;

import io.wazo.callkeep.VoiceConnectionService;

public class CallAccountManager {
    private Context context;
    private static CallAccountManager instance;
    private PhoneAccountHandle phoneAccountHandle = null;
    private TelecomManager telecomManager = null;
    private TelephonyManager telephonyManager = null;

    private CallAccountManager(Context ctx) {
        // Keeping the application context lets the shared instance outlive any Activity passed in;
        // the context given to later getInstance calls is ignored.
        context = ctx.getApplicationContext();
    }

    public static CallAccountManager getInstance(Context ctx) {
        if (null == instance) {
            instance = new CallAccountManager(ctx);
        }
        return instance;
    }

    private boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private void registerPhoneAccount(Context ctx) {
        if (!isSdkSupported()) {
            return;
        }
        Context applicationContext = ctx.getApplicationContext();
        ComponentName cn = new ComponentName(applicationContext, VoiceConnectionService.class);
        String strAppName = ctx.getString(R.string.app_name);
        // The handle id is the app name string, so each re-registration builds an equal handle for
        // the same account.
        phoneAccountHandle = new PhoneAccountHandle(cn, strAppName);
        PhoneAccount.Builder builder = new PhoneAccount.Builder(phoneAccountHandle, strAppName)
                .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER);
        PhoneAccount phoneAccount = builder.build();
        /* Build and register the PhoneAccount */
        telephonyManager = (TelephonyManager)applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        telecomManager = (TelecomManager)applicationContext.getSystemService(Context.TELECOM_SERVICE);
        telecomManager.registerPhoneAccount(phoneAccount);
    }

    public void reportIncomingCall(String callUUID, String from, String fromDisplayName) {
        if (!isSdkSupported()) {
            return;
        }
        if (!isPhoneAccountEnabled()) {
            return;
        }
        Bundle extras = new Bundle();
        // The caller id becomes a tel: URI, so it reaches the system as a phone-number address.
        Uri uri = Uri.fromParts("tel", from, null);
        extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, uri);
        extras.putString("EXTRA_CALLER_NAME", fromDisplayName);
        extras.putString("EXTRA_CALL_UUID", callUUID);
        TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // The enabled check above returns false until registerPhoneAccount has set telecomManager
        // together with this handle, so the handle used here is the one from the last
        // reregisterAccount.
        tm.addNewIncomingCall(phoneAccountHandle, extras);
    }

    public boolean isPhoneAccountEnabled() {
        if (!isSdkSupported()) {
            return false;
        }
        boolean bRet = false;
        if (isSdkSupported()) {
            // getPhoneAccount returns null while the account is not registered; before the first
            // reregisterAccount telecomManager is null, so the result is false.
            if (null != telecomManager && null != telecomManager.getPhoneAccount(phoneAccountHandle)) {
                bRet = telecomManager.getPhoneAccount(phoneAccountHandle).isEnabled();
            }
        }
        return bRet;
    }

    public void openPhoneAccountSettings() {
        if (!isSdkSupported()) {
            return;
        }
        Intent intent;
        // On Samsung devices the telecom package's account-enable screen is opened by explicit
        // component; elsewhere the platform's change-phone-accounts action is used.
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the
            // application context, not on an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.setComponent(new ComponentName("com.android.server.telecom", "com.android.server.telecom.settings.EnableAccountPreferenceActivity"));
        } else {
            intent = new Intent(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * setAvailable(false) runs on every SDK level. Registration, setPhoneAccountHandle and
     * setAvailable(true) run only on API 23 and above, in this order.
     */
    public void reregisterAccount() {
        VoiceConnectionService.setAvailable(false);
        if (isSdkSupported()) {
            // registerPhoneAccount creates phoneAccountHandle, so it must run before the handle is
            // passed to VoiceConnectionService.
            registerPhoneAccount(context);
            VoiceConnectionService.setPhoneAccountHandle(phoneAccountHandle);
            VoiceConnectionService.setAvailable(true);
        }
    }
}
