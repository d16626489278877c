/*
 * Static app helpers layered over the client library's CommonUtils. They cover the overseas flavor
 * check, account checks, product key matching, and choosing and applying the app language. There
 * are also date, size and time formatting, storage folders and QR rendering. The device checks
 * classify a camera by its DeviceDetail type and manufacturer code, the same fields
 * openDeviceSettings uses to pick a settings screen. The methods keep no state of their own.
 */
package com.zennetra.picamera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.zennetra.picamera.BuildConfig;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.devicesetting.jco.JSettingsActivity;
import com.zennetra.picamera.devicesetting.sky.CameraSettingsActivity;
import com.zennetra.picamera.nvrsetting.NvrSettingsActivity;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrSettingsActivity;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App helpers. The business-free ones (isBlank, closeQuietly, highlightText, ...) are inherited
 * from the client library's CommonUtils.
 */
public class CommonUtils extends com.sky.clientcommon.CommonUtils {

    /**
     * The overseas build flag: true for the aliOversea flavors.
     */
    public static boolean isEnabled() {
        // A prefix match, so every flavor whose name begins with aliOversea counts.
        return BuildConfig.FLAVOR.startsWith("aliOversea");
    }

    /**
     * Phone numbers of the home build have 11 digits; the overseas build takes any account.
     */
    public static boolean isValidAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        // matches needs the whole string, so "1380013800" with 10 digits fails, and so does any
        // entry with a "+" or spaces.
        return isEnabled() || account.matches("\\d{11}");
    }

    public static boolean isSkyProductId(String productKey) {
        // Checked first because a switch on a null String throws NullPointerException.
        if (productKey == null) {
            return false;
        }
        switch (productKey) {
            case com.zennetra.picamera.constants.ProductKeys.KEY_0:
            case com.zennetra.picamera.constants.ProductKeys.KEY_1:
            case com.zennetra.picamera.constants.ProductKeys.KEY_2:
            case com.zennetra.picamera.constants.ProductKeys.KEY_3:
            case com.zennetra.picamera.constants.ProductKeys.KEY_4:
            case com.zennetra.picamera.constants.ProductKeys.KEY_5:
            case com.zennetra.picamera.constants.ProductKeys.KEY_6:
            case com.zennetra.picamera.constants.ProductKeys.KEY_7:
            case com.zennetra.picamera.constants.ProductKeys.KEY_8:
                return true;
            default:
                return false;
        }
    }

    public static boolean isActivityVisible(Context context) {
        // Unwraps wrappers such as theme wrappers until an Activity is reached; an Application
        // ends on its base context and so returns false.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        // Requires window focus, so a screen under a dialog or in the background reads as not
        // visible.
        return !activity.isFinishing() && !activity.isDestroyed() && activity.hasWindowFocus();
    }

    public static Locale getLocaleByLanguage(int language) {
        LanguageType[] types = LanguageType.values();
        // language is an index into LanguageType; -1 or any value from values().length up falls
        // back to English.
        LanguageType type = language >= 0 && language < types.length ? types[language] : LanguageType.ENGLISH;
        switch (type) {
            case CHINESE:
                return Locale.SIMPLIFIED_CHINESE;
            case German:
                return Locale.GERMAN;
            case French:
                return Locale.FRENCH;
            case Vietnam:
                return new Locale("vi");
            case Spanish:
                return new Locale("es");
            case RUSSIAN:
                return new Locale("ru");
            case Turkish:
                return new Locale("tr");
            case ENGLISH:
            default:
                return Locale.ENGLISH;
        }
    }

    /**
     * Sets the language on the context's own resources (used below API 24).
     */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context, int language) {
        Locale locale = getLocaleByLanguage(language);
        // Changes the process-wide default, which isChineseLocale and any default-locale
        // formatting then see.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Changes the configuration of these resources in place.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * A context whose resources use the language.
     */
    public static Context wrapWithLocale(Context context, int language) {
        Locale locale = getLocaleByLanguage(language);
        // A copy, so the original context keeps its language; only the returned context uses the
        // new one.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    public static boolean isChineseLocale() {
        // Any locale whose language is "zh" counts, whatever its region or script.
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /**
     * Midnight of the day holding timeMillis, in the time zone (the default zone when null).
     */
    public static long dayStartMillis(TimeZone timeZone, long timeMillis) {
        // Example: 10:30 on a day gives 00:00 of that day in the given zone; the same instant can
        // fall on another date in a different zone.
        Calendar calendar = Calendar.getInstance(timeZone != null ? timeZone : TimeZone.getDefault());
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Today as yyyyMMdd, the form the players' date parsers read.
     */
    public static String getTodayDate() {
        // Locale.US keeps the digits ASCII whatever default applyLocale has set.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static String getCurrentDateText() {
        return getTodayDate();
    }

    /**
     * A network speed given in KB/s.
     */
    public static String formatSpeed(long speed) {
        // Values below 1024 stay whole KB/s; 1536 becomes "1.5MB/s". There is no GB/s step.
        if (speed < 1024) {
            return speed + "KB/s";
        }
        return String.format(Locale.US, "%.1fMB/s", speed / 1024f);
    }

    public static String formatBytes(double bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        // Divides by 1024 until under 1024 or at TB: 1536 gives "1.50KB", and huge values stay in
        // TB.
        while (bytes >= 1024 && unit < units.length - 1) {
            bytes /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", bytes, units[unit]);
    }

    /**
     * mm:ss (HH:mm:ss from one hour) of a count of seconds.
     */
    public static String formatElapsedTime(long seconds) {
        // 3725 gives h 1, m 2, s 5, which is "01:02:05"; 125 gives "02:05". Minutes stay below 60
        // because whole hours are split off first.
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * mm:ss of a media position in milliseconds.
     */
    public static String formatDuration(long millis) {
        // Whole seconds only: 1999 ms shows as "00:01".
        return formatElapsedTime(millis / 1000);
    }

    public static File getVideoSaveDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files folder is used instead. The folder is not created here.
        return new File(dir != null ? dir : context.getFilesDir(), "record_videos");
    }

    public static File getPictureDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(dir != null ? dir : context.getFilesDir(), "SnapPicture");
    }

    /**
     * Writes the QR code of content, size pixels square, as PNG into out.
     */
    public static boolean writeQrCode(String content, int size, OutputStream out) {
        try {
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.MultiFormatWriter()
                    .encode(content, com.google.zxing.BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // matrix.get takes the column first; pixels are laid out row by row, opaque
                    // black for set modules and opaque white elsewhere.
                    pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (com.google.zxing.WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A camera linked to a TV device: the TV is its weak parent (see CameraInfoManager).
     */
    public static boolean isSpecialDevice(CameraInfo camera) {
        return camera != null && camera.getWeakParent() != null;
    }

    /**
     * A TV (OTT) device carries the TV's device id as its label; other devices have none.
     */
    public static boolean isCloudDevice(String label) {
        return !TextUtils.isEmpty(label);
    }

    /**
     * NVR of manufacturer "03": the Sky NVR screens, its version read from the device.
     */
    public static boolean isNvrDevice(DeviceDetail kind) {
        // Both NVR checks require type "NVR" and differ only in the manufacturer code.
        return kind != null && TextUtils.equals("NVR", kind.getDeviceType()) && TextUtils.equals("03", kind.getManufacturerCode());
    }

    /**
     * NVR of manufacturer "22": the JCP NVR settings screens.
     */
    public static boolean isNvrSettingsSupported(DeviceDetail kind) {
        return kind != null && TextUtils.equals("NVR", kind.getDeviceType()) && TextUtils.equals("22", kind.getManufacturerCode());
    }

    public static void openDeviceSettings(Context context, CameraInfo camera) {
        // Channels are one-based, so 1 is the first channel.
        openDeviceSettings(context, camera, 1);
    }

    /**
     * Opens the settings screen of the device kind; channel (one-based) is the NVR channel shown.
     */
    public static void openDeviceSettings(Context context, CameraInfo camera, int channel) {
        DeviceDetail kind = camera.getDeviceKind();
        // The NVR check comes first, so an NVR of any code other than "03", "22" included, opens
        // NvrSettingsActivity. Only non-NVR devices with code "22" reach JSettingsActivity. A
        // camera whose kind is still unresolved opens CameraSettingsActivity.
        if (kind != null && TextUtils.equals("NVR", kind.getDeviceType())) {
            if (TextUtils.equals("03", kind.getManufacturerCode())) {
                SkyNvrSettingsActivity.startWithChannel(context, camera, channel);
            } else {
                NvrSettingsActivity.startWithChannel(context, camera, channel);
            }
        } else if (kind != null && TextUtils.equals("22", kind.getManufacturerCode())) {
            JSettingsActivity.start(context, camera);
        } else {
            CameraSettingsActivity.start(context, camera);
        }
    }
}
