package app.apkinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageParser;
import android.os.Build;
import android.util.Log;

import java.io.File;

/**
 * Chooses a parser from SDK_INT. Each result is null when parsing fails or when the device is
 * below API 19.
 */
public class PackageInfoHelper {

    private static final String tag = "e";

    /**
     * Function: get ApplicationInfo
     *
     * @param apkFile This must be a intact and available apk file
     */
    public static ApplicationInfo getApplicationInfo(File apkFile) {

        int apiLevel = Build.VERSION.SDK_INT;
        ApplicationInfo applicationInfo = null;
        // The checks use >= and run from newest to oldest, so each device takes the highest branch
        // it meets. Putting an older level first would send newer devices to an older parser.
        if (apiLevel >= Build.VERSION_CODES.N) { // Android API 24:Android 7.0
            applicationInfo = NougatPackageParser.getApplicationInfo(apkFile);

        } else if (apiLevel >= Build.VERSION_CODES.M) { // Android API 23:Android 6.0
            applicationInfo = MarshmallowPackageParser.getApplicationInfo(apkFile);

        } else if (apiLevel >= Build.VERSION_CODES.LOLLIPOP) { // Android API 21:Android 5.0
            applicationInfo = NougatPackageParser.getApplicationInfo(apkFile);

        } else if (apiLevel >= Build.VERSION_CODES.KITKAT) { // Android API 19:Android 4.4
            applicationInfo = ReflectPackageParser.parseApplicationInfo(apkFile);

        } else {
            Log.d(tag, "getApplicationInfo not support android level less than " + Build.VERSION_CODES.KITKAT
                    + ", current sdk level: " + apiLevel);
        }

        return applicationInfo;
    }

    /**
     * Function: get PackageInfo
     *
     * @param apkFile This must be a intact and available apk file
     * @return
     * parsed with the parser matching the android version
     * 1, getPackageName, should cast to PackageParser.Package
     * 2, getVersionCode, should cast to PackageParser.Package
     * 3, getVersionName, should cast to PackageParser.Package
     */
    public static Object getPackageInfo(File apkFile) {

        // A non-null result is whatever the chosen parser returned. getPackageName, getVersionCode
        // and getVersionName read it only if it is a PackageParser.Package.
        int apiLevel = Build.VERSION.SDK_INT;
        Object objPackageInfo = null;
        if (apiLevel >= Build.VERSION_CODES.N) { // Android API 24:Android 7.0
            objPackageInfo = NougatPackageParser.getPackageInfo(apkFile);

        } else if (apiLevel >= Build.VERSION_CODES.M) { // Android API 23:Android 6.0
            objPackageInfo = MarshmallowPackageParser.getPackageInfo(apkFile);

        } else if (apiLevel >= Build.VERSION_CODES.LOLLIPOP) { // Android API 21:Android 5.0
            objPackageInfo = NougatPackageParser.getPackageInfo(apkFile);

        } else if (apiLevel >= Build.VERSION_CODES.KITKAT) { // Android API 19:Android 4.4
            objPackageInfo = ReflectPackageParser.parsePackageInfo(apkFile);

        } else {
            Log.d(tag, "getPackageInfo not support android level less than " + Build.VERSION_CODES.KITKAT
                    + ", current sdk level: " + apiLevel);
        }

        return objPackageInfo;
    }

    /**
     * Must use getPackageInfo to get objPackage first
     * 必须先根据getPackageInfo返回的对象(Java PackageParser.Package)进行获取
     *
     * @return Package Name
     */
    public static String getPackageName(Object objPackage) {
        // Null or non-Package input returns "" instead of throwing, so an empty string also means
        // the lookup failed.
        String packageName = "";
        if (objPackage == null) {
            Log.w(tag, "getPackageName objPackage: " + objPackage);
            return packageName;
        }

        if (objPackage instanceof PackageParser.Package) {
            packageName = ((PackageParser.Package) objPackage).packageName;
        } else {
            Log.w(tag, "getPackageName objPackage not instanceof PackageParser.Package");
        }

        return packageName;
    }

    /**
     * Must use getPackageInfo to get objPackage first
     * 必须先根据getPackageInfo返回的对象(Java PackageParser.Package)进行获取
     *
     * @return Version Code
     */
    public static int getVersionCode(Object objPackage) {

        // -1 is the fallback for null or wrong-type input. getVersionName uses "" the same way.
        int versionCode = -1;
        if (objPackage == null) {
            Log.w(tag, "getVersionCode objPackage: " + objPackage);
            return versionCode;
        }

        if (objPackage instanceof PackageParser.Package) {
            versionCode = ((PackageParser.Package) objPackage).mVersionCode;

        } else {
            Log.w(tag, "getVersionCode objPackage not instanceof PackageParser.Package");
        }

        return versionCode;
    }

    /**
     * Must use getPackageInfo to get objPackage first
     * 必须先根据getPackageInfo返回的对象(Java PackageParser.Package)进行获取
     *
     * @return Version String
     */
    public static String getVersionName(Object objPackage) {
        String versionName = "";
        if (objPackage == null) {
            Log.w(tag, "getVersionName objPackage: " + objPackage);
            return versionName;
        }

        if (objPackage instanceof PackageParser.Package) {
            versionName = ((PackageParser.Package) objPackage).mVersionName;
        } else {
            Log.w(tag, "getVersionName objPackage not instanceof PackageParser.Package");
        }

        return versionName;
    }
}
