/*
 * Identifies a placement by id and name and also accepts an ActionListener through onResult.
 */
package com.tapjoy.internal;

public interface PlacementInfo extends ActionListenerCallback {
    String getPlacementId();

    String getPlacementName();
}
