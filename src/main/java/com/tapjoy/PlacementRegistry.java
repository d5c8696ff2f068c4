/*
 * Keeps the process-wide map from placement id to TJPlacement and installs the event handler that
 * reads it. Writers here and readers in PlacementEventHandler all lock the map object itself.
 */
package com.tapjoy;

import com.tapjoy.internal.ConfigStore;
import com.tapjoy.internal.PlacementHandlerFactory;
import com.tapjoy.internal.ReferenceMap;

public class PlacementRegistry {
    public static ReferenceMap<String, TJPlacement> placements = new ReferenceMap<>();

    public static ReferenceMap<String, TJPlacement> getPlacements() {
        return placements;
    }

    public static void addPlacement(String placementId, TJPlacement placement) {
        synchronized (placements) {
            placements.put(placementId, placement);
        }
    }

    public static void initialize() {
        ConfigStore instance = ConfigStore.getInstance();
        if (!instance.initialized) {
            instance.initialized = true;
        }
        // Runs on every call, replacing any handler installed before.
        ConfigStore.getInstance().placementHandler = PlacementHandlerFactory.create(new PlacementEventHandler());
    }
}
