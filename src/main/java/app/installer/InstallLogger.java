/*
 * Debug helpers for the installers. logDebug writes to the Android log with the calling method's
 * name prepended, and the describe methods turn installer session objects, arrays and URIs into
 * brace-delimited text for such messages. The describe methods return "null" for a null argument
 * instead of throwing, and describeSessionParams hands its URI and array fields to describeUri and
 * describeArray. getReflectFieldInt reads a public int field by class and field name and falls
 * back to -1. Logging is switched by the static enabled flag, which starts true.
 */
package app.installer;

import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;

class InstallLogger {
    /**
     * Checked on every logDebug call. While it is false, logDebug does nothing, but
     * getReflectFieldInt still prints to standard output.
     */
    private static boolean enabled = true;
    private static final String TAG = "InstallLogger";

    InstallLogger() {
    }

    /**
     * Reads the session info's public fields directly; the output looks like {sessionId: 5,
     * installerPackageName: ..., appLabel: ...}.
     */
    public static String describeSessionInfo(PackageInstaller.SessionInfo sessionInfo) {
        if (sessionInfo == null) {
            return "null";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append("sessionId: ");
        stringBuilder.append(sessionInfo.sessionId);
        stringBuilder.append(", installerPackageName: ");
        stringBuilder.append(sessionInfo.installerPackageName);
        stringBuilder.append(", resolvedBaseCodePath: ");
        stringBuilder.append(sessionInfo.resolvedBaseCodePath);
        stringBuilder.append(", progress: ");
        stringBuilder.append(sessionInfo.progress);
        stringBuilder.append(", sealed: ");
        stringBuilder.append(sessionInfo.sealed);
        stringBuilder.append(", sizeBytes: ");
        stringBuilder.append(sessionInfo.sizeBytes);
        stringBuilder.append(", mode: ");
        stringBuilder.append(sessionInfo.mode);
        stringBuilder.append(", sizeBytes: ");
        stringBuilder.append(sessionInfo.sizeBytes);
        stringBuilder.append(", appPackageName: ");
        stringBuilder.append(sessionInfo.appPackageName);
        stringBuilder.append(", appLabel: ");
        stringBuilder.append(sessionInfo.appLabel);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    public static String describeSessionParams(PackageInstaller.SessionParams sessionParams) {
        if (sessionParams == null) {
            return "null";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append("mode: ");
        stringBuilder.append(sessionParams.mode);
        stringBuilder.append(", installFlags: ");
        stringBuilder.append(sessionParams.installFlags);
        stringBuilder.append(", installLocation: ");
        stringBuilder.append(sessionParams.installLocation);
        stringBuilder.append(", sizeBytes: ");
        stringBuilder.append(sessionParams.sizeBytes);
        stringBuilder.append(", appPackageName: ");
        stringBuilder.append(sessionParams.appPackageName);
        stringBuilder.append(", appLabel: ");
        stringBuilder.append(sessionParams.appLabel);
        stringBuilder.append(", appIconLastModified: ");
        stringBuilder.append(sessionParams.appIconLastModified);
        stringBuilder.append(", originatingUri: ");
        stringBuilder.append(describeUri(sessionParams.originatingUri));
        stringBuilder.append(", originatingUid: ");
        stringBuilder.append(sessionParams.originatingUid);
        stringBuilder.append(", referrerUri: ");
        stringBuilder.append(describeUri(sessionParams.referrerUri));
        stringBuilder.append(", abiOverride: ");
        stringBuilder.append(sessionParams.abiOverride);
        stringBuilder.append(", volumeUuid: ");
        stringBuilder.append(sessionParams.volumeUuid);
        stringBuilder.append(", grantedRuntimePermissions: ");
        // describeArray lists each permission with its index, rather than the identity string that
        // appending the array itself would give.
        stringBuilder.append(describeArray(sessionParams.getLegacyGrantedRuntimePermissions()));
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    /**
     * Example: {"a", null} gives "{length: 2, [0]: a, [1]: null}", and an empty array gives
     * "{length: 0}"; each element is appended through its toString.
     */
    public static <T> String describeArray(T[] array) {
        if (array == null) {
            return "null";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append("length: ");
        stringBuilder.append(array.length);
        if (array.length > 0) {
            for (int i = 0; i < array.length; i++) {
                Object element = array[i];
                stringBuilder.append(", [");
                stringBuilder.append(i);
                stringBuilder.append("]: ");
                if (element == null) {
                    element = "null";
                }
                stringBuilder.append(element);
            }
        }
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    public static String describeUri(Uri uri) {
        return uri == null ? "null" : uri.toString();
    }

    /**
     * Class.forName then getField finds only public fields, inherited ones included; pass null as
     * obj for a static field. Any of the four caught exceptions (missing class or field, denied
     * access, non-int field) returns -1, so a field that really holds -1 looks the same as a
     * failed lookup. A null obj for an instance field throws NullPointerException, which is not
     * caught here.
     */
    public static int getReflectFieldInt(String clsName, Object obj, String name) {
        int i = -1;
        System.out.println("MyUtils, getReflectFieldInt clsName: " + clsName + ", name: " + name);
        logDebug(TAG, "clsName: " + clsName + ", name: " + name);
        try {
            Field field = Class.forName(clsName).getField(name);
            field.setAccessible(true);
            return field.getInt(obj);
        } catch (NoSuchFieldException e) {
            logDebug(TAG, "exception message: " + e.getMessage());
            e.printStackTrace();
            return i;
        } catch (IllegalAccessException e) {
            logDebug(TAG, "exception message: " + e.getMessage());
            e.printStackTrace();
            return i;
        } catch (IllegalArgumentException e) {
            logDebug(TAG, "exception message: " + e.getMessage());
            e.printStackTrace();
            return i;
        } catch (ClassNotFoundException e) {
            logDebug(TAG, "exception message: " + e.getMessage());
            e.printStackTrace();
            return i;
        }
    }

    // Prefixes the message with the name of the method that called the logger
    public static void logDebug(String tag, String msg) {
        if (enabled) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String methodName = "";
            int frameIndex = -1;
            if (stackTrace != null) {
                // The scan stops at the first frame whose class is InstallLogger, which is this
                // logDebug frame; the frame after it belongs to the caller.
                for (int i = 0; i < stackTrace.length; i++) {
                    if (TextUtils.equals(stackTrace[i].getClassName(), InstallLogger.class.getName())) {
                        frameIndex = i;
                        break;
                    }
                }
            }
            if (-1 != frameIndex) {
                // Example: install2 calling logDebug(TAG, "Success") logs "install2  Success", and
                // a call from getReflectFieldInt gets the prefix "getReflectFieldInt  ". If no
                // frame matches, or none follows, the message is logged bare.
                frameIndex++;
                if (frameIndex < stackTrace.length) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(stackTrace[frameIndex].getMethodName());
                    stringBuilder.append("  ");
                    methodName = stringBuilder.toString();
                }
            }
            Log.d(tag, methodName + msg);
        }
    }
}
