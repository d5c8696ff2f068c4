/*
 * Estimates wall-clock time as the monotonic elapsedRealtime plus an offset, so later readings
 * ignore changes to the system clock. The offset starts from the system clock and is replaced when
 * syncWithNtp succeeds against the configured server.
 */
package com.tapjoy.internal;

import android.os.SystemClock;

public final class SntpClock {
    public static volatile long referenceElapsedTime;
    public static volatile long referenceTime;
    public static volatile boolean sntpSynced;
    public static String sntpTestServer = "pool.ntp.org";
    public static long sntpTimeout = 20000;
    public static volatile long timeOffset;

    // Starts from the system clock until an SNTP sync succeeds.
    static {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        setTimeReference(false, "System", System.currentTimeMillis(), elapsedRealtime, Long.MAX_VALUE);
    }

    public static boolean isSntpSynced() {
        return sntpSynced;
    }

    public static long currentTimeMillis() {
        return SystemClock.elapsedRealtime() + timeOffset;
    }

    public static synchronized void setTimeReference(boolean synced, String source, long time, long elapsedTime, long uncertainty) {
        sntpSynced = synced;
        referenceTime = time;
        referenceElapsedTime = elapsedTime;
        // For example, a reference time of 1,000,000 ms taken at elapsed 400,000 ms gives an
        // offset of 600,000, so an elapsed reading of 500,000 later becomes 1,100,000.
        timeOffset = referenceTime - referenceElapsedTime;
        SystemClock.elapsedRealtime();
        System.currentTimeMillis();
    }

    public static boolean syncWithNtp() {
        NtpClient ntpClient = new NtpClient();
        if (!ntpClient.requestTime(sntpTestServer, (int) sntpTimeout)) {
            return false;
        }
        // Half the round-trip delay is passed as the uncertainty.
        setTimeReference(true, "SNTP", ntpClient.ntpTime, ntpClient.ntpTimeReference, ntpClient.roundTripDelay / 2);
        return true;
    }

    public static long toSyncedTime(long elapsedTime) {
        return elapsedTime + timeOffset;
    }
}
