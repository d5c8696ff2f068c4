/*
 * Filters log messages and writes them to Android's Log with a fixed tag prefix. A single static
 * threshold, logThreshold, decides which levels print. It starts at the debug-off level (ERROR)
 * and is changed by setLoggingLevel, which setDebugMode calls after toggling the internal logger.
 * The level-specific methods all pass through printLog, which drops messages below the threshold
 * and splits long ones into chunks. Errors typed as internal print only when the threshold is the
 * internal level.
 */
package com.tapjoy;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.tapjoy.internal.ConfigStore;
import com.tapjoy.internal.InternalLog;

public class TapjoyLog {
    /**
     * Lowest Log priority that printLog emits. For example, with ERROR (6), a WARN (5) message is
     * dropped.
     */
    public static int logThreshold;
    public static boolean debugMode = false;

    public static int internalLevel = Log.VERBOSE;
    public static int debugOnLevel = Log.INFO;
    public static int debugOffLevel = Log.ERROR;
    public static final String TAG = "Wwwwwwwww";

    static {
        logThreshold = debugOffLevel;
    }

    public static void setDebugMode(final boolean isDebugEnabled) {
        debugMode = isDebugEnabled;
        ConfigStore configStore = ConfigStore.getInstance();

        // changed is true only when the internal logger's enabled flag actually flips, so
        // repeating the same value neither logs again nor notifies the handler.
        boolean changed;
        if (InternalLog.enabled != isDebugEnabled) {
            InternalLog.enabled = isDebugEnabled;
            if (isDebugEnabled) {
                InternalLog.log("The debug mode has been enabled");
            } else {
                InternalLog.log("The debug mode has been disabled");
            }
            changed = true;
        } else {
            changed = false;
        }

        // The debug handler is notified only on a switch to enabled, and only after the config
        // store has started.
        if (changed && isDebugEnabled && configStore.started) {
            configStore.debugHandler.onDebugEnabled();
        }

        // Passes force=false, so a level already persisted in the session info wins and this call
        // leaves the threshold as it is.
        if (debugMode) {
            setLoggingLevel("debug_on", false);
        }
        else {
            setLoggingLevel("debug_off", false);
        }
    }

    public static void debug(final String tag, final String logMessage) {
        printLog(Log.DEBUG, tag, logMessage);
    }
    
    public static void verbose(final String tag, final String logMessage) {
        printLog(Log.VERBOSE, tag, logMessage);
    }

    public static void info(final String tag, final String logMessage) {
        printLog(Log.INFO, tag, logMessage);
    }
    
    public static void warning(final String tag, final String logMessage) {
        printLog(Log.WARN, tag, logMessage);
    }
    
    public static void error(final String tag, final String errorMessage) {
        logErrorMessage(tag, new TapjoyErrorMessage(TapjoyErrorMessage.ErrorType.INTERNAL_ERROR, errorMessage));
    }

    public static void logErrorMessage(final String tag, final TapjoyErrorMessage errorMessage) {
        // Internal-error messages print only when the threshold equals the internal level. Other
        // error types reach printLog, which still applies the threshold.
        if (errorMessage != null && (logThreshold == internalLevel || errorMessage.getErrorType() != TapjoyErrorMessage.ErrorType.INTERNAL_ERROR)) {
            printLog(Log.ERROR, tag, errorMessage.toString());
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setLoggingLevel(final String loggingLevel, final boolean force) {
        // Without force, a non-null loggingLevel in the session info counts as an already
        // persisted setting, and the request is ignored.
        if (!force && SessionInfo.getInstance() != null && SessionInfo.getInstance().loggingLevel != null) {
            TapjoyLog.debug(TAG, "setLoggingLevel -- log setting already persisted");
            return;
        }

        if (loggingLevel.equals("internal")) {
            logThreshold = internalLevel;

            // WebView content debugging needs API 19 (KITKAT) and is posted to the main looper, so
            // it runs on the main thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        TapjoyLog.debug(TapjoyLog.getTag(), "Enabling WebView debugging");

                        WebView.setWebContentsDebuggingEnabled(true);
                    }
                });
            }
        } else if (loggingLevel.equals("debug_on")) {
            logThreshold = debugOnLevel;
        } else if (loggingLevel.equals("debug_off")) {
            logThreshold = debugOffLevel;
        } else {
            // An unrecognized name falls back to the debug-off threshold instead of keeping the
            // previous one.
            TapjoyLog.debug(TAG, "unrecognized loggingLevel: " + loggingLevel);
            logThreshold = debugOffLevel;
        }

        TapjoyLog.debug(TAG, "logThreshold=" + logThreshold);
    }

    public static void printLog(final int logLevel, final String tag, final String logMessage) {
        final String formattedTagName = TAG + ":" + tag;

        // Android priorities rise from VERBOSE (2) to ERROR (6), so any level numerically below
        // the threshold is skipped.
        if (logThreshold > logLevel) {
            return;
        }

        final int maxLogLength = 4096;

        // Longer messages are written as consecutive 4096-character pieces, with the last end
        // clamped to the length. For example, 9000 characters run i from 0 to 2, giving 0–4096,
        // 4096–8192 and 8192–9000.
        if (logMessage.length() > maxLogLength) {
            for (int i = 0; i <= logMessage.length() / maxLogLength; i++) {
                int start = i * maxLogLength;
                int end = (i + 1) * maxLogLength;
                end = end > logMessage.length() ? logMessage.length() : end;

                Log.println(logLevel, formattedTagName, logMessage.substring(start, end));
            }
        } else {
            Log.println(logLevel, formattedTagName, logMessage);
        }
    }

    public static String getTag() {
        return TAG;
    }
}
