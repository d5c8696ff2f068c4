package com.tapjoy;

import com.tapjoy.internal.ActionListener;
import com.tapjoy.internal.ActionListenerCallback;
import com.tapjoy.internal.PlacementHandler;

/**
 * Routes id-keyed placement events to the listener of the registered placement. Ids that are not
 * registered, or placements with no listener, are silently ignored.
 */
public final class PlacementEventHandler implements PlacementHandler {

    class PlacementActionListener implements ActionListener {
        final String placementId;

        PlacementActionListener(String str) {
            this.placementId = str;
        }

        @Override
        public final void onAction(String str, String str2) {
            TJPlacement tJPlacement;
            // The lock covers only the lookup; the listener runs outside it, so callbacks can
            // touch the registry without holding the lock.
            synchronized (PlacementRegistry.getPlacements()) {
                tJPlacement = (TJPlacement) PlacementRegistry.getPlacements().get(this.placementId);
            }
            if (!(tJPlacement == null || tJPlacement.listener == null)) {
                TJActionRequest tJActionRequest = new TJActionRequest() {
                };
                // Only the second argument reaches the listener, as the failure message.
                tJPlacement.listener.onRequestFailure(tJPlacement, tJActionRequest, str2);
            }
        }

        @Override
        public final void onActionWithCode(String str, String str2, int i, String str3) {
            TJPlacement tJPlacement;
            synchronized (PlacementRegistry.getPlacements()) {
                tJPlacement = (TJPlacement) PlacementRegistry.getPlacements().get(this.placementId);
            }
            if (!(tJPlacement == null || tJPlacement.listener == null)) {
                TJActionRequest tJActionRequest = new TJActionRequest() {
                };
                // Forwards the second argument and the numeric code; the first and last strings
                // are not passed on.
                tJPlacement.listener.onActionRequestFailed(tJPlacement, tJActionRequest, str2, i);
            }
        }
    }

    public final ActionListener createActionListener(String str) {
        return new PlacementActionListener(str);
    }

    @Override
    public final void preload(String str) {
    }

    @Override
    public final void showContent(String str) {
        TJPlacement tJPlacement;
        synchronized (PlacementRegistry.getPlacements()) {
            tJPlacement = (TJPlacement) PlacementRegistry.getPlacements().get(str);
        }
        if (tJPlacement != null && tJPlacement.listener != null) {
            tJPlacement.listener.onContentShown(tJPlacement);
        }
    }

    @Override
    public final void requestContent(String str, String str2, ActionListenerCallback actionListenerCallback) {
        // The callback gets an action listener before the lookup, even when the placement is not
        // registered.
        if (actionListenerCallback != null) {
            actionListenerCallback.onResult(createActionListener(str));
        }
        TJPlacement tJPlacement;
        synchronized (PlacementRegistry.getPlacements()) {
            tJPlacement = (TJPlacement) PlacementRegistry.getPlacements().get(str);
        }
        // The request is logged and reported as successful only for a registered placement.
        if (tJPlacement != null) {
            RequestLog.logRequest(str2);
            if (tJPlacement.listener != null) {
                tJPlacement.listener.onRequestSuccess(tJPlacement);
            }
        }
    }

    @Override
    public final void requestListener(String str, ActionListenerCallback actionListenerCallback) {
        if (actionListenerCallback != null) {
            actionListenerCallback.onResult(createActionListener(str));
        }
    }

    @Override
    public final void onSessionStart(String str) {
    }

    @Override
    public final void dismissContent(String str) {
        TJPlacement tJPlacement;
        synchronized (PlacementRegistry.getPlacements()) {
            tJPlacement = (TJPlacement) PlacementRegistry.getPlacements().get(str);
        }
        if (tJPlacement != null && tJPlacement.listener != null) {
            tJPlacement.listener.onContentDismissed(tJPlacement);
        }
    }
}
