/*
 * Operations keyed by placement id. requestContent and requestListener deliver an ActionListener
 * through the supplied callback.
 */
package com.tapjoy.internal;

public interface PlacementHandler {
    void dismissContent(String placementId);

    void onSessionStart(String placementId);

    void preload(String placementId);

    void requestContent(String placementId, String str2, ActionListenerCallback actionListenerCallback);

    void requestListener(String placementId, ActionListenerCallback actionListenerCallback);

    void showContent(String placementId);
}
