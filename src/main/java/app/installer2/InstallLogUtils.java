/*
 * Debug logging helpers for the installer. They give null-tolerant string forms of
 * PackageInstaller session info, session params, URIs and arrays, read int fields by reflection,
 * and log messages prefixed with the calling method's name. A single static flag gates all
 * logging.
 */
package app.installer2;

import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;

class InstallLogUtils {

    private static final String tag = "e";
    /**
     * Read by log; when false, log returns before any work. It is only set here, with no
     * assignment elsewhere in this class.
     */
    private static boolean debugEnabled = true;

    /**
     * Reads the public SessionInfo fields directly and returns the text "null" for a null
     * argument.
     */
    public static String sessionInfoToString(PackageInstaller.SessionInfo sessionInfo) {
        if (sessionInfo == null) {
            return "null";
        } else {
            return new StringBuilder()
                    .append("{").append("sessionId: ").append(sessionInfo.sessionId)
                    .append(", installerPackageName: ").append(sessionInfo.installerPackageName)
                    .append(", resolvedBaseCodePath: ").append(sessionInfo.resolvedBaseCodePath)
                    .append(", progress: ").append(sessionInfo.progress)
                    .append(", sealed: ").append(sessionInfo.sealed)
                    .append(", sizeBytes: ").append(sessionInfo.sizeBytes)
                    .append(", mode: ").append(sessionInfo.mode)
                    .append(", sizeBytes: ").append(sessionInfo.sizeBytes)
                    .append(", appPackageName: ").append(sessionInfo.appPackageName)
                    .append(", appLabel: ").append(sessionInfo.appLabel)
                    .append("}").toString();
        }
    }

    /**
     * URIs and the permissions array go through the null-safe helpers below, so a missing value
     * prints as null instead of throwing.
     */
    public static String sessionParamsToString(PackageInstaller.SessionParams sessionParams) {
        if (sessionParams == null) {
            return "null";
        } else {
            return   "{mode: " + sessionParams.mode
                    + ", installFlags: " + sessionParams.installFlags
                    + ", installLocation: " + sessionParams.installLocation
                    + ", sizeBytes: " + sessionParams.sizeBytes
                    + ", appPackageName: " + sessionParams.appPackageName
                    + ", appLabel: " + sessionParams.appLabel
                    + ", appIconLastModified: " + sessionParams.appIconLastModified
                    + ", originatingUri: " + uriToString(sessionParams.originatingUri)
                    + ", originatingUid: " + sessionParams.originatingUid
                    + ", referrerUri: " + uriToString(sessionParams.referrerUri)
                    + ", abiOverride: " + sessionParams.abiOverride
                    + ", volumeUuid: " + sessionParams.volumeUuid
                    + ", grantedRuntimePermissions: " +  arrayToString(sessionParams.getLegacyGrantedRuntimePermissions())
                    + "}";
        }
    }
    /**
     * 处理null情况
     */
    public static String uriToString(Uri uri) {
        if (uri == null) {
            return "null";
        } else {
            return uri.toString();
        }
    }
    /**
     * Prints the length and then each element by index. For example, {"a", null} gives {length: 2,
     * [0]: a, [1]: null}, and an empty array gives {length: 0}.
     */
    public static <T> String arrayToString(T[] arr) {
        if (arr == null) {
            return "null";
        } else {
            StringBuilder result = new StringBuilder();
            result.append("{");
            result.append("length: ").append(arr.length);
            if (arr.length > 0) {
                for(int i = 0; i < arr.length; i++) {
                    Object obj = "null";
                    if (arr[i] != null) {
                        obj = arr[i];
                    }
                    result.append(", [").append(i).append("]: ").append(obj);
                }
            }
            result.append("}");
            return result.toString();
        }
    }
    /**
     * Loads the class named by clsName, looks up the field by name and reads it as an int from
     * object; pass null for a static field. Any lookup or access failure is logged and yields -1,
     * which callers cannot tell apart from a real field value of -1.
     */
    public static int getReflectFieldInt(String clsName, Object object, String name) {
        System.out.println("MyUtils, getReflectFieldInt clsName: " + clsName + ", name: " + name);
        log(tag, "clsName: " + clsName + ", name: " + name);
        try {
            Class<?> localClass = Class.forName(clsName);
            // getField finds only public fields, including inherited ones.
            Field field = localClass.getField(name);
            field.setAccessible(true);
            return field.getInt(object);
        } catch (NoSuchFieldException e) {
            log(tag, "exception message: " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            log(tag, "exception message: " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            log(tag, "exception message: " + e.getMessage());
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            log(tag, "exception message: " + e.getMessage());
            e.printStackTrace();
        }

        return -1;
    }
    public static void log(String tag, String message) {
        if (!debugEnabled) {
            return;
        }

        // The stack is scanned for the first frame of this class, which is log itself, and the
        // frame after it is the method that called log. For example, when getReflectFieldInt calls
        // log, the frames run [..., log, getReflectFieldInt, ...], so the message is prefixed
        // "getReflectFieldInt  ".
        StackTraceElement[] sTraceElements = Thread.currentThread().getStackTrace();
        int i = 0;
        if (sTraceElements != null) {
            for(i = 0; i < sTraceElements.length; i++) {
                if (TextUtils.equals(sTraceElements[i].getClassName(), InstallLogUtils.class.getName())) {
                    break;
                }
            }
        }
        // -1 when this class was not found in the stack trace
        if (sTraceElements == null || i == sTraceElements.length) {
            i = -1;
        }
        String method = "";
        // If this class never appears, or its frame is the last one, no method name is added and
        // only the message is logged.
        if (-1 != i) {
            i = i + 1;
            if ( i < sTraceElements.length) {
                method = sTraceElements[i].getMethodName() + "  ";
            }
        }

        Log.d(tag, method + message);
    }
}
