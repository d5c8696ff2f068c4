package com.tapjoy.internal;

import android.util.Log;

import javax.annotation.Nullable;

/**
 * Level 6 is Log.ERROR.
 */
public final class TapjoyLog {
    public static void logError(String str, String str2, Object... objArr) {
        log(6, str, str2, objArr);
    }

    public static void logError(String str, String str2) {
        printLog(6, str, str2, null);
    }

    public static void log(int i, String str, String str2, Object... objArr) {
        LogMessage format = LogFormatter.format(str2, objArr);
        printLog(i, str, format.message, format.throwable);
    }

    /**
     * A null message or throwable is skipped. The stack trace goes out as a separate log entry at
     * the same level.
     */
    public static void printLog(int i, String str, @Nullable String str2, @Nullable Throwable th) {
        if (str2 != null) {
            Log.println(i, str, str2);
        }
        if (th != null) {
            Log.println(i, str, Log.getStackTraceString(th));
        }
    }
}
