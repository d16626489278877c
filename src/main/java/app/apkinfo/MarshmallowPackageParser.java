package app.apkinfo;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;

/**
 * On API 23 both lookups are passed unchanged to NougatPackageParser (PackageParser.parsePackage is the same from API 21); only the log tag differs.
 */
class MarshmallowPackageParser {
    private static final String tag = "c";

    public static ApplicationInfo getApplicationInfo(File apkFile) {
        Log.d(tag, "getApplicationInfo: "+apkFile.getName());
        return NougatPackageParser.getApplicationInfo(apkFile);
    }

    public static Object getPackageInfo(File apkFile) {
        Log.d(tag, "getPackageInfo: "+apkFile.getName());
        return NougatPackageParser.getPackageInfo(apkFile);
    }
}
