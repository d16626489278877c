/*
 * Parses an APK with the platform PackageParser using flags 0. It returns either the whole parsed
 * package or just its application info, and a parse failure yields null rather than an exception.
 */
package app.apkinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageParser;
import android.util.Log;

import java.io.File;

class NougatPackageParser {
    private static final String tag = NougatPackageParser.class.getSimpleName();

    public static ApplicationInfo getApplicationInfo(File apkFile) {
        Log.d(tag, "getApplicationInfo: "+apkFile.getName());
        PackageParser parse = new PackageParser();
        try {
            PackageParser.Package pkg = parse.parsePackage(apkFile, 0);
            return pkg.applicationInfo;
        } catch (PackageParser.PackageParserException e) {
            return  null;
        }
    }

    public static Object getPackageInfo(File apkFile) {
        Log.d(tag, "getPackageInfo: "+apkFile.getName());
        PackageParser parse = new PackageParser();
        try {
            // The package is returned as Object, so callers must cast it to PackageParser.Package
            // to read its fields.
            return parse.parsePackage(apkFile, 0);
        } catch (PackageParser.PackageParserException e) {
            return  null;
        }
    }
}
