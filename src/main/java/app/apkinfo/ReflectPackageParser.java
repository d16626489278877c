/*
 * Parses an APK through reflection on an older PackageParser API: a parser built from the APK path
 * and a four-argument parsePackage taking file, path, display metrics and flags. One method
 * returns the package's application info, and the other returns the whole package after its
 * manifest digest is collected. Every reflection or parse failure is printed and turned into null.
 */
package app.apkinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageParser;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ReflectPackageParser {

    private static final String tag = "a";

    public static ApplicationInfo parseApplicationInfo(File apkFile) {
        Log.d(tag, "getApplicationInfo: " + apkFile.getName());

        try {
            String apkPath = apkFile.getAbsolutePath();
            // The String constructor and the four-argument parsePackage are looked up at run time,
            // so a platform without them throws NoSuchMethodException, which ends in a null
            // result.
            Constructor<?> constructor = PackageParser.class.getDeclaredConstructor(String.class);
            Object objPackageParser = constructor.newInstance(apkPath);

            File sourceFile = new File(apkPath);
            DisplayMetrics metrics = new DisplayMetrics();
            // parsePackage requires a DisplayMetrics argument, so one with default values is built
            // rather than read from a device display.
            metrics.setToDefaults();

            Method method = PackageParser.class.getDeclaredMethod("parsePackage",
                    new Class[]{File.class, String.class, DisplayMetrics.class, int.class});

            Object objPackage = method.invoke(objPackageParser, sourceFile, apkPath, metrics, 0);
            if (objPackage == null) {
                return  null;
            }

            return ((PackageParser.Package) objPackage).applicationInfo;

        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        }

        return  null;
    }

    /**
     *  apkFile must match the apkPath parameter of function parsePackage.
     *  Returns null if the manifest digest could not be collected.
     */
    public static Object parsePackageInfo(File apkFile) {
        Log.d(tag, "getPackageInfo: " + apkFile.getName());
        try {
            String apkPath = apkFile.getAbsolutePath();
            Constructor<?> constructor = PackageParser.class.getDeclaredConstructor(String.class);
            Object objPackageParser = constructor.newInstance(apkPath);

            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();

            Method method = PackageParser.class
                    .getDeclaredMethod("parsePackage",
                            new Class[] { File.class, String.class,
                                    DisplayMetrics.class, int.class });

            // The path goes in twice, once as the File and once as its absolute path string, so
            // both arguments name the same file.
            Object objPackage = method.invoke(objPackageParser, apkFile, apkPath, metrics, 0);
            if (objPackage == null) {
                return  null;
            }

            Method method2 = PackageParser.class
                    .getDeclaredMethod("collectManifestDigest",
                            new Class[]{PackageParser.Package.class});

            // collectManifestDigest runs on the same parser instance that produced the package;
            // its Boolean result is unboxed below, and false discards the parsed package.
            Object objCollectManifestDigest = method2.invoke(objPackageParser, objPackage);
            if (false == (Boolean) objCollectManifestDigest) {
                return  null;
            }

            return objPackage;

        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        }

        return  null;
    }
}
