/*
 * Measures time against a fixed timeout using SystemClock.elapsedRealtime, which keeps counting
 * during deep sleep. The no-argument constructor backdates the start by exactly the timeout, so
 * 3600000 − 3600000 is not over the limit, and the timer reads as expired one millisecond later.
 */
package com.tapjoy.internal;

import android.os.SystemClock;

public final class ElapsedTimer {

    public final long timeoutMs;
    public long startedAt;

    static {
        new ElapsedTimer(-1L);
    }

    // Default timeout of one hour, started one full timeout in the past
    public ElapsedTimer() {
        this.timeoutMs = 3600000L;
        try {
            this.startedAt = SystemClock.elapsedRealtime() - 3600000L;
        } catch (NullPointerException e) {
            this.startedAt = -1L;
        }
    }
    
    public ElapsedTimer(long timeoutMs) {
        this.timeoutMs = timeoutMs;
        this.startedAt = SystemClock.elapsedRealtime();
    }

    public final boolean isExpired() {
        try {
            return SystemClock.elapsedRealtime() - startedAt > timeoutMs;
        } catch (NullPointerException e) {
            return true;
        }
    }

    /**
     * Reports whether the timeout will have passed after a further timeToAdd ms, e.g. 3000000
     * elapsed plus 700000 exceeds 3600000.
     */
    public final boolean hasElapsed(long timeToAdd) {
        try {
            return SystemClock.elapsedRealtime() - startedAt + timeToAdd > timeoutMs;
        } catch (NullPointerException e) {
            return true;
        }
    }
    
}
