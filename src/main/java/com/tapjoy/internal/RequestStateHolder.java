/*
 * Tracks the events of one placement request and a growing state value that is reported on the
 * pending event.
 */
package com.tapjoy.internal;

public final class RequestStateHolder {
    public volatile EventTracker.Event pendingRequest, loadingRequest, completedRequest;
    public int stateFlags;
    public TrackingEvent trackingEvent;

    public final void reset() {
        addState(16);
        final EventTracker.Event e = loadingRequest;
        if (e != null) {
            loadingRequest = null;
            e.stop().report();
        }
    }

    public final synchronized void addState(int flags) {
        final EventTracker.Event e = pendingRequest;
        // The check is numeric: with stateFlags 0, addState(16) reports state 16, and a second
        // addState(16) or any smaller value reports nothing.
        if (e != null && stateFlags < flags) {
            stateFlags |= flags;
            e.addParam("state", stateFlags).stop().report();
        }
    }

    public final void flushPending() {
        TrackingEvent tevent = trackingEvent;
        if (tevent != null) {
            tevent.clearAttributes();
        }
    }

}
