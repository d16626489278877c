/*
 * Per-tag logcat logger that can also append text to a file or dump an exception's stack trace to
 * one. Instances take their tag from a class, object, string or the class that constructed them,
 * found by scanning the stack. Each print call passes a process-wide switch and a per-instance
 * switch, may prefix the caller's method and line, and then splits long text into numbered chunks.
 */
package com.sky.clientcommon.log;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;

/**
 * Instance state is only the fixed tag and an enabled flag; the global flag is shared by every
 * instance.
 */
@Deprecated
public class TaggedLogger {
    private final static int MAX_CHUNK_LENGTH = 3000;
    private static boolean globalEnabled = true;
    private static final MessageSink debugSink = new MessageSink() {
        @Override
        public void write(String tag, String message) {
            Log.d(tag, message);
        }
    };

    interface MessageSink {
        void write(String tag, String message);
    }

    private final String tag;
    private boolean enabled = true;


    /**
     * The tag becomes the simple name of the class whose code called this constructor.
     */
    public TaggedLogger() {
        tag = getCallerSimpleName();
    }

    public <T> TaggedLogger(Class<T> clazz) {
        tag = clazz.getSimpleName();
    }

    public TaggedLogger(Object obj) {
        tag = obj.getClass().getSimpleName();
    }

    public TaggedLogger(String tag) {
        this.tag = tag;
    }

    /**
     * Drops the package and everything from the first '$', so "com.x.Outer$Inner" yields "Outer"
     * and a lambda or anonymous class reports its enclosing class.
     */
    public static String getCallerSimpleName() {
        String callerClassName = getCallerElement().getClassName();
        int lastIndexOfDot = callerClassName.lastIndexOf('.');
        int firstIndexOfDollar = callerClassName.indexOf('$');
        int simpleNameBeginIndex = lastIndexOfDot == -1 ? 0 : (lastIndexOfDot + 1);
        int simpleNameEndIndex = firstIndexOfDollar == -1 ? callerClassName.length() : firstIndexOfDollar;
        return callerClassName.substring(simpleNameBeginIndex, simpleNameEndIndex);
    }

    /**
     * Frames before the first TaggedLogger frame are ignored; the first frame after the
     * TaggedLogger run is returned. With no such frame, the last stack element is returned, and
     * null only for an empty trace.
     */
    private static StackTraceElement getCallerElement() {
        int fromHereCount = 0;
        StackTraceElement ste = null;

        StackTraceElement[] stes = Thread.currentThread().getStackTrace();
        for (int i = 0; i < stes.length; i++) {
            ste = stes[i];

            if (TextUtils.equals(TaggedLogger.class.getName(), ste.getClassName())) {  //call from this class
                fromHereCount++;
            } else if (fromHereCount > 0) { //first not from here class
                break;
            }
        }

        return ste;
    }

    /**
     * Creation failures are only printed; the append is still attempted. The text "tag   str" is
     * written with no newline added.
     */
    public static void appendToFile(String filePath, String tag, String str) {
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedSink bufferedSink = null;
        try {
            bufferedSink = Okio.buffer(Okio.appendingSink(file));
            bufferedSink.writeUtf8(String.format("%s   %s", tag, str));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedSink != null) {
                try {
                    bufferedSink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static synchronized void setGlobalEnabled(boolean globalEnabled) {
        TaggedLogger.globalEnabled = globalEnabled;
    }

    /**
     * Okio.sink replaces the file's contents, so the file holds only the latest exception: its
     * message or a placeholder, then one stack frame per line.
     */
    public static void writeExceptionToFile(String filePath, Throwable throwable) {
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedSink bufferedSink = null;
        try {
            bufferedSink = Okio.buffer(Okio.sink(file));
            String errorMsg = throwable.getMessage() != null ? throwable.getMessage() : "error message null";
            bufferedSink.writeUtf8(errorMsg);
            bufferedSink.writeUtf8("\n");
            for (StackTraceElement element : throwable.getStackTrace()) {
                bufferedSink.writeUtf8(element.toString());
                bufferedSink.writeUtf8("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedSink != null) {
                try {
                    bufferedSink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public void debug(String message) {
        print(tag, message, debugSink, false);
    }

    public void debugTagged(String tag, String message) {
        print(tag, message, debugSink, false);
    }

    /**
     * The disabled checks come first, so nothing is computed or written while either flag is off.
     */
    public void print(String tag, String message, MessageSink sink, boolean withCaller) {
        if (!globalEnabled)
            return;
        if (!enabled)
            return;

        // Caller lookup skips every TaggedLogger frame, so the prefix names the code that called
        // debugWithCaller, e.g. "onCreate()<42>  message".
        String msg = withCaller ? (getCallerElement().getMethodName() + "()<" + getCallerElement().getLineNumber() + ">  " + message) : message;

        int len = msg.length();

        if (len < MAX_CHUNK_LENGTH + 1) {
            sink.write(tag, msg);
            return;
        }

        // Same chunking as LogPrinter.printChunked, but without a lock, so chunks from concurrent
        // long messages can interleave.
        sink.write(tag, "max length ==begin==");

        int beginIndex = 0;
        int subMessageIndex = 0;
        while (beginIndex + MAX_CHUNK_LENGTH < len) {
            int endIndex = beginIndex + MAX_CHUNK_LENGTH;
            String subMessage = msg.substring(beginIndex, endIndex);
            sink.write(tag, "line[" + subMessageIndex + "]: " + subMessage);
            subMessageIndex++;
            beginIndex = endIndex;
        }

        if (beginIndex < len) {
            sink.write(tag, "line[" + subMessageIndex + "]: " + msg.substring(beginIndex, len));
        }

        sink.write(tag, "max length ==end==");
    }

    public void debugWithCaller(String message) {
        print(tag, message, debugSink, true);
    }

    /**
     * Only the global flag is checked here, not this instance's enabled flag; the file sits at the
     * root of external storage.
     */
    public void writeToLogFile(String str) {
        if (TaggedLogger.globalEnabled) {
            TaggedLogger.appendToFile(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "log1.txt", tag, str);
        }
    }

    public void debugFormat(String format, Object... param) {
        // Formatting runs before print's enabled checks, so it costs time and can throw even when
        // logging is off.
        String processedFormat = String.format(format, param);
        print(tag, processedFormat, debugSink, false);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
