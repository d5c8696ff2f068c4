/*
 * Writes messages and stack traces to the Android log at a chosen priority.
 */
package com.tapjoy.internal;

import android.util.Log;

import javax.annotation.Nullable;

public final class TapjoyLog {
    public static void logError(String tag, String format, Object... args) {
        log(Log.ERROR, tag, format, args);
    }

    public static void logError(String tag, String message) {
        printLog(Log.ERROR, tag, message, null);
    }

    public static void log(int priority, String tag, String format, Object... args) {
        // LogFormatter returns the text and possibly a throwable, and the two are logged as
        // separate entries.
        LogMessage message = LogFormatter.format(format, args);
        printLog(priority, tag, message.message, message.throwable);
    }

    public static void printLog(int priority, String tag, @Nullable String message, @Nullable Throwable throwable) {
        // Either part may be null and is then skipped; if both are null, nothing is written.
        if (message != null) {
            Log.println(priority, tag, message);
        }
        if (throwable != null) {
            Log.println(priority, tag, Log.getStackTraceString(throwable));
        }
    }
}
