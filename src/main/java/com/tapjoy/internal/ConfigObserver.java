/*
 * Applies configuration from ConfigManager's cache to EventTracker each time update runs: it
 * toggles usage tracking and passes on the list of suppressed events.
 */
package com.tapjoy.internal;

import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public final class ConfigObserver implements Observer {

    private final ConfigManager configManager;

    public ConfigObserver(ConfigManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public final void update(Observable observable, Object data) {
        EventTracker.setEnabled(configManager.observable.getBoolean("usage_tracking_enabled", false));
        Collection<?> c = null;
        // Sources are scanned in order; the first one holding a List under the key wins, and c
        // stays null if none does.
        for (LayeredConfig.ConfigSource source : configManager.observable.sources) {
            Object v = source.get("usage_tracking_exclude");
            if (v != null && List.class.isInstance(v)) {
                c = List.class.cast(v);
                break;
            }
        }
        EventTracker.setSuppressedEvents(c);
    }
}
