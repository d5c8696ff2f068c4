package com.tapjoy.internal;

/**
 * Every event is keyed by placement id.
 */
public interface PlacementHandler {
    void dismissContent(String str);

    void onSessionStart(String str);

    void preload(String str);

    void requestContent(String str, String str2, ActionListenerCallback actionListenerCallback);

    void requestListener(String str, ActionListenerCallback actionListenerCallback);

    void showContent(String str);
}
