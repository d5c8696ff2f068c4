/*
 * Records named analytics events and forwards them to a single tracker implementation. Timed
 * events live in a per-thread map keyed by name: startEvent stores a started Event, and endEvent
 * on the same thread removes it and adds its elapsed time, so an event started on one thread is
 * not found on another. An Event collects params and metrics, and report passes them to logEvent.
 * logEvent drops the event if its name is suppressed, tracking is disabled or no tracker is set,
 * and otherwise stamps it with SntpClock time. setEnabled and setTracker tell the tracker when
 * tracking is turned on or off.
 */
package com.tapjoy.internal;

import android.os.SystemClock;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nullable;

public abstract class EventTracker {

    /**
     * Each thread gets its own map, created empty on first use.
     */
    public static final ThreadLocal<Map<String, EventTracker.Event>> pendingEvents = new ThreadLocal<Map<String, EventTracker.Event>>() {

        @Override
        public final Map<String, EventTracker.Event> initialValue() {
            return new HashMap<>();
        }
    };
    public static EventTracker tracker;
    public static volatile boolean enabled = false;
    @Nullable
    public static Set<String> suppressedEvents = null;

    public EventTracker() {
    }

    public static EventTracker.Event newEvent(String name) {
        return new EventTracker.Event(name);
    }

    public static EventTracker.Event startEvent(String name) {
        // A second start with the same name on this thread replaces the earlier pending event.
        EventTracker.Event event = (new EventTracker.Event(name)).start();
        pendingEvents.get().put(name, event);
        return event;
    }

    public static EventTracker.Event endEvent(String name) {
        EventTracker.Event event = pendingEvents.get().remove(name);
        // With no pending event of that name, a new unstarted Event is returned, and it has no
        // spent_time metric.
        return event != null ? event.stop() : new EventTracker.Event(name);
    }

    public static EventTracker.Event removeEvent(String name) {
        return pendingEvents.get().remove(name);
    }

    public static EventTracker.Event getEvent(String name) {
        return pendingEvents.get().get(name);
    }

    public static void restoreEvent(String name, EventTracker.Event event) {
        // Only an event whose own name matches the key is put back, so a lookup by name finds an
        // event carrying that name.
        if (event != null && name.equals(event.name)) {
            pendingEvents.get().put(name, event);
        }

    }

    public static void logEvent(String name, @Nullable String params, @Nullable Map<String, Long> metrics) {
        Set<String> suppressed = suppressedEvents;
        // Suppression is checked first, so suppressed names are dropped even while tracking is
        // enabled.
        if (suppressed == null || !suppressed.contains(name)) {
            if (enabled) {
                EventTracker current = tracker;
                if (current != null) {
                    current.logEventAt(SntpClock.currentTimeMillis(), name, params, metrics);
                }
            }

        }
    }

    public static void logEventRaw(String name, String params, Map metrics) {
        logEvent(name, params, metrics);
    }

    public abstract void logEventAt(long time, String name, @Nullable String params, @Nullable Map<String, Long> metrics);

    public abstract void onEnabled(long time);

    public abstract void onDisabled();

    public static void setEnabled(boolean value) {
        // The tracker is notified only when the value actually changes; passing the current value
        // again does nothing.
        if (enabled != value) {
            enabled = value;
            EventTracker current = tracker;
            if (current != null) {
                if (value) {
                    current.onEnabled(SntpClock.currentTimeMillis());
                } else {
                    current.onDisabled();
                }
            }

        }
    }

    public static void setSuppressedEvents(Collection<String> events) {
        if (events != null && !events.isEmpty()) {
            // The collection is copied into a new set, so later changes to the caller's collection
            // don't affect suppression; null or empty input clears it.
            suppressedEvents = new HashSet(events);
        } else {
            suppressedEvents = null;
        }
    }

    public static void setTracker(EventSink sink) {
        // Only the first tracker is kept. If tracking is already enabled, the tracker gets
        // onEnabled now, because setEnabled fires only on a change and would not call it again.
        if (tracker == null) {
            tracker = sink;
            if (enabled) {
                sink.onEnabled(SntpClock.currentTimeMillis());
            }
        }

    }

    public static final class Event {

        public final String name;
        /**
         * A TreeMap keeps params in key order when they are converted to JSON.
         */
        public final TreeMap<String, Object> params = new TreeMap();
        public final Map<String, Long> metrics = new HashMap();
        public volatile long startTime;

        public Event(String name) {
            this.name = name;
        }

        public final Event addParams(Map<String, Object> values) {
            if (values != null) {
                params.putAll(values);
            }
            return this;
        }

        public final Event addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public final Event setFailure(String reason) {
            params.put("failure", reason);
            return this;
        }

        public final Event setMisuse(String reason) {
            params.put("misuse", reason);
            return this;
        }

        public final Event addMetric(String key, long value) {
            metrics.put(key, value);
            return this;
        }

        public final Event addMetrics(Map<String, Long> values) {
            if (values != null) {
                metrics.putAll(values);
            }
            return this;
        }

        public final void report() {
            // Empty params or metrics are passed as null rather than as empty JSON or an empty
            // map.
            logEventRaw(name,
                    params.size() > 0 ? JsonStringWriter.toJson(this.params) : null,
                    metrics.size() > 0 ? metrics : null);
        }

        public Event start() {
            try {
                startTime = SystemClock.elapsedRealtime();
            } catch (NullPointerException e) {
                // start time stays unknown when the clock is unavailable
                startTime = -1L;
            }
            return this;
        }

        public Event stop() {
            if (startTime != -1L) {
                try {
                    // spent_time is the difference in elapsed realtime in milliseconds; for
                    // example, a start at 1000 and a stop at 1250 give 250.
                    addMetric("spent_time", SystemClock.elapsedRealtime() - startTime);
                } catch (NullPointerException e) {
                    // spent time is skipped when the clock is unavailable
                }
            }
            return this;
        }
    }
}
