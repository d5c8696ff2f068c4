// Stand-in for Kochava's tracker (an attribution service, not served by any registry here): only the members this app
// calls. It sends nothing anywhere; it keeps what it is sent.
package com.kochava.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {

    /** The configuration last given to configure(). */
    public static Configuration configuration;
    /** The events sent, in order. */
    public static final List<Event> sentEvents = new ArrayList<>();
    /** The identities linked, by name. */
    public static final Map<String, String> identityLinks = new LinkedHashMap<>();
    /** The install referrer last received. */
    public static String installReferrer;

    private Tracker() {
    }

    public static void configure(Configuration configuration) {
        Tracker.configuration = configuration;
    }

    public static void sendEvent(Event event) {
        sentEvents.add(event);
    }

    /** An event with only a name and a data string. */
    public static void sendEvent(String eventName, String eventData) {
        Event event = new Event(eventName);
        event.data = eventData;
        sentEvents.add(event);
    }

    public static void setIdentityLink(IdentityLink identityLink) {
        identityLinks.putAll(identityLink.links);
    }

    public static final class Configuration {
        public final Context context;
        public String appGuid;
        public int logLevel;
        public AttributionUpdateListener attributionUpdateListener;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) {
            this.attributionUpdateListener = listener;
            return this;
        }
    }

    /** An event: a standard type (6 purchase, 19 subscribe) or a custom name, with its values. */
    public static final class Event {
        public final int type;
        public final String name;
        public final Map<String, String> custom = new LinkedHashMap<>();
        public String data;
        public String itemName;
        public double price;
        public String currency;
        public String userId;
        public String receipt;
        public String receiptSignature;

        public Event(int type) {
            this.type = type;
            this.name = null;
        }

        public Event(String name) {
            this.type = -1;
            this.name = name;
        }

        public Event setPrice(double price) {
            this.price = price;
            return this;
        }

        public Event setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public Event setName(String name) {
            this.itemName = name;
            return this;
        }

        public Event setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Event setGooglePlayReceipt(String receipt, String signature) {
            this.receipt = receipt;
            this.receiptSignature = signature;
            return this;
        }

        public Event addCustom(String key, String value) {
            custom.put(key, value);
            return this;
        }
    }

    public static final class IdentityLink {
        final Map<String, String> links = new LinkedHashMap<>();

        public IdentityLink add(String name, String value) {
            links.put(name, value);
            return this;
        }
    }
}
