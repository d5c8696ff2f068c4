/*
 * Base for placement tracking events: the constructor's placement fields go into params, and every
 * event started or ended here carries them. startTrackingEvent keeps each started event in
 * activeEvents by key until endTrackingEvent removes it and reports it with params, attrs and
 * metrics.
 */
package com.tapjoy.internal;

import com.tapjoy.TapjoyLog;

import java.util.HashMap;
import java.util.Map;

public abstract class TrackingEvent {
    public static final String tag = "Illlllllllllllll";

    public final Map<String, Object> params = new HashMap<String, Object>();
    public final Map<String, EventTracker.Event> activeEvents = new HashMap<String, EventTracker.Event>();

    public TrackingEvent(String placement, String placementType, String type) {
        params.put("placement", placement);
        params.put("placement_type", placementType);
        params.put("content_type", type);
    }

    public final void clearAttributes() {
        // Drops every started event without reporting it, so later end calls for those keys log
        // and return null.
        activeEvents.clear();
    }

    public final void setAttribute(String key, Object value) {
        params.put(key, value);
    }

    /**
     * Tracking the event
     *
     * @param key     key the tracking was started with
     * @param attrs   attributes added to the event
     * @param metrics add a metrics pairs
     * @return the event that stopped tracking, it's null if the key is not be recorded
     */
    public final EventTracker.Event endTrackingEvent(String key, Map<String, Object> attrs, Map<String, Long> metrics) {
        EventTracker.Event event = removeActiveEvent(key);
        if (event == null) {
            // Ending a key that was never started, or was already ended, only logs and returns
            // null.
            TapjoyLog.d(tag, "Error when calling endTrackingEvent -- " + key + " tracking has not been started.");
        } else {
            event.addParams(params).addParams(attrs).addMetrics(metrics).stop().report();
        }
        return event;
    }

    public final EventTracker.Event startTrackingEvent(String key, Map<String, Object> attrs, Map<String, Long> metrics) {
        EventTracker.Event event = EventTracker.newEvent(key).start().addParams(params).addParams(attrs)
                .addMetrics(metrics);
        // Starting the same key twice replaces the earlier event, which is then never reported
        // from here.
        activeEvents.put(key, event);
        return event;
    }

    public final EventTracker.Event removeActiveEvent(String key) {
        // Null or empty keys skip the map and yield null.
        if (!StringUtil.isEmpty(key)) {
            return activeEvents.remove(key);
        } else {
            return null;
        }
    }

    public final EventTracker.Event endContentRendered() {
        return endTrackingEvent("Content.rendered", null, null);
    }

    public final EventTracker.Event startContentRendered() {
        return startTrackingEvent("Content.rendered", null, null);
    }

}
