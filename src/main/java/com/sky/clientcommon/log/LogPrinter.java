/*
 * Android logcat helpers that write a tagged message through a pluggable level sink, splitting
 * long text into numbered chunks. Every public entry point ends in printChunked, which either
 * writes the message once or brackets its pieces between begin and end marker lines. logWithClass
 * first prefixes the message with the location of whoever called into a given class. The sinks are
 * stateless, so the only shared state is the class monitor used while chunking.
 */
package com.sky.clientcommon.log;

import android.text.TextUtils;
import android.util.Log;

public class LogPrinter {
    /**
     * Messages of up to this many characters are written in one call; longer ones are cut into
     * pieces of exactly this size plus a shorter tail.
     */
    private final static int MAX_CHUNK_LENGTH = 3000;
    public static final LevelSink debugSink = new LevelSink() {
        @Override
        public void write(String tag, String message) {
            Log.d(tag, message);
        }
    };
    public static final LevelSink infoSink = new LevelSink() {
        @Override
        public void write(String tag, String message) {
            Log.i(tag, message);
        }
    };

    /**
     * Target of one log line; each constant below forwards to the matching android.util.Log level.
     */
    public interface LevelSink {
        void write(String tag, String message);
    }

    public static final LevelSink warnSink = new LevelSink() {
        @Override
        public void write(String tag, String message) {
            Log.w(tag, message);
        }
    };
    public static final LevelSink errorSink = new LevelSink() {
        @Override
        public void write(String tag, String message) {
            Log.e(tag, message);
        }
    };

    /**
     * A null message throws NullPointerException here. Example: 7000 characters give line[0]
     * 0–3000, line[1] 3000–6000, line[2] 6000–7000, and 6000 characters give line[0] and line[1]
     * with no empty third line.
     */
    public static void printChunked(String tag, String message, LevelSink sink) {
        int length = message.length();

        if (length < MAX_CHUNK_LENGTH + 1) {
            sink.write(tag, message);
            return;
        }

        // Holding the class lock keeps the chunks of one long message together between its markers
        // when other threads also print long messages here; short messages skip the lock.
        synchronized (LogPrinter.class) {
            sink.write(tag, "max length ==begin==");

            int beginIndex = 0;
            int subMessageIndex = 0;
            while (beginIndex + MAX_CHUNK_LENGTH < length) {
                int endIndex = beginIndex + MAX_CHUNK_LENGTH;
                String subMessage = message.substring(beginIndex, endIndex);
                sink.write(tag, "line[" + subMessageIndex + "]: " + subMessage);
                subMessageIndex++;
                beginIndex = endIndex;
            }

            // After the loop, 1 to 3000 characters always remain, so this write happens for every
            // chunked message.
            if (beginIndex < length) {
                sink.write(tag, "line[" + subMessageIndex + "]: " + message.substring(beginIndex, length));
            }

            sink.write(tag, "max length ==end==");
        }
    }

    public static <T> void debugWithClass(Class<T> classForTag, String tag, String message) {
        logWithClass(classForTag, tag, message, debugSink);
    }

    /**
     * Walks the current stack to the first frame after a run of classForTag frames, i.e. the code
     * that called into that class, and prefixes the message with "SimpleName::method(line)  ". If
     * classForTag never appears, or no frame follows it, the message is printed unchanged.
     */
    public static <T> void logWithClass(Class<T> classForTag, String tag, String message, LevelSink sink) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        boolean inTargetScope = false;
        for (int i = 0; i < stackTrace.length; i++) {
            StackTraceElement ste = stackTrace[i];
            boolean matchClass = TextUtils.equals(ste.getClassName(), classForTag.getName());
            if (matchClass) {
                inTargetScope = true;
            }
            if (inTargetScope && !matchClass) {
                String className = ste.getClassName();
                int lastDot = className.lastIndexOf(".");
                String simpleName;
                // A name with no dot, or ending in a dot, is used whole; otherwise "com.a.Foo"
                // becomes "Foo".
                if (-1 == lastDot || lastDot == className.length() - 1) {
                    simpleName = className;
                } else {
                    simpleName = className.substring(lastDot + 1);
                }
                message = simpleName + "::" + ste.getMethodName() + "(" + ste.getLineNumber() + ")  " + message;
                break;
            }
        }

        printChunked(tag, message, sink);
    }

    public static <T> void error(String tag, String message) {
        printChunked(tag, message, errorSink);
    }

    public static <T> void info(String tag, String message) {
        printChunked(tag, message, infoSink);
    }

    public static <T> void warn(String tag, String message) {
        printChunked(tag, message, warnSink);
    }
}
