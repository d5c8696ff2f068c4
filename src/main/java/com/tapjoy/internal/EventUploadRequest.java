package com.tapjoy.internal;

import java.util.Map;

/**
 * POST /api/v1/cevs
 * POST /api/v1/usages
 */
public final class EventUploadRequest extends ApiRequest<Void> {
    public final EventBatch.Builder eventBuffer = new EventBatch.Builder();
    /**
     * Stays null until the first event arrives, and that event's type then holds for the whole
     * batch.
     */
    public EventType type = null;

    /**
     * Returns the number of events currently in the buffer.
     */
    public final int getEventCount() {
        return eventBuffer.events.size();
    }

    /**
     * Adds an event to the buffer.
     *
     * @return false if the event is not added, because the event type does not match that of previously added ones.
     */
    public final boolean addEvent(EventMessage event) {
        // Events of another type are refused, so one request only ever carries one type and goes
        // to one path.
        if (type == null) {
            type = event.type;
        } else if (event.type != type) {
            return false;
        }
        eventBuffer.events.add(event);
        return true;
    }

    @Override
    public final String getPath() {
        // Only USAGES batches go to usages; every other type, and an empty buffer with a null
        // type, go to cevs.
        if (type == EventType.USAGES) {
            return "api/v1/usages";
        } else {
            return "api/v1/cevs";
        }
    }

    @Override
    public final Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();
        // Upload only buffered events.
        params.put("events", new EncodedValue(PayloadEncoder.encodeEvents(eventBuffer.build())));
        return params;
    }
}
