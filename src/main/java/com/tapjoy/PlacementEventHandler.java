/*
 * Passes placement events from the handler interface on to the listener of a registered
 * TJPlacement. Each handler method finds the placement by id in the shared PlacementRegistry map
 * while holding that map's lock, then calls the listener outside the lock. If the placement or its
 * listener is missing, the call does nothing. requestContent and requestListener give the caller a
 * listener for one id, whose callbacks later report failures to that placement's listener.
 */
package com.tapjoy;

import com.tapjoy.internal.ActionListener;
import com.tapjoy.internal.ActionListenerCallback;
import com.tapjoy.internal.PlacementHandler;

public final class PlacementEventHandler implements PlacementHandler {

    /**
     * Holds only the placement id, not the placement itself, so each callback reads the registry
     * again and reaches whatever placement is registered under that id at call time.
     */
    class PlacementActionListener implements ActionListener {
        final String placementId;

        PlacementActionListener(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public final void onAction(String str, String message) {
            TJPlacement placement;
            synchronized (PlacementRegistry.getPlacements()) {
                placement = PlacementRegistry.getPlacements().get(this.placementId);
            }
            // Reports the message as a request failure and passes an empty anonymous
            // TJActionRequest along with it.
            if (!(placement == null || placement.listener == null)) {
                TJActionRequest actionRequest = new TJActionRequest() {
                };
                placement.listener.onRequestFailure(placement, actionRequest, message);
            }
        }

        @Override
        public final void onActionWithCode(String str, String message, int code, String str3) {
            TJPlacement placement;
            synchronized (PlacementRegistry.getPlacements()) {
                placement = PlacementRegistry.getPlacements().get(this.placementId);
            }
            // Same lookup as onAction, but also forwards the integer code, through
            // onActionRequestFailed.
            if (!(placement == null || placement.listener == null)) {
                TJActionRequest actionRequest = new TJActionRequest() {
                };
                placement.listener.onActionRequestFailed(placement, actionRequest, message, code);
            }
        }
    }

    public final ActionListener createActionListener(String placementId) {
        return new PlacementActionListener(placementId);
    }

    @Override
    public final void preload(String placementId) {
    }

    @Override
    public final void showContent(String placementId) {
        TJPlacement placement;
        synchronized (PlacementRegistry.getPlacements()) {
            placement = PlacementRegistry.getPlacements().get(placementId);
        }
        if (placement != null && placement.listener != null) {
            placement.listener.onContentShown(placement);
        }
    }

    @Override
    public final void requestContent(String placementId, String str2, ActionListenerCallback actionListenerCallback) {
        // The callback gets its listener before the placement is looked up, so it gets one even
        // when no placement is registered under the id.
        if (actionListenerCallback != null) {
            actionListenerCallback.onResult(createActionListener(placementId));
        }
        TJPlacement placement;
        synchronized (PlacementRegistry.getPlacements()) {
            placement = PlacementRegistry.getPlacements().get(placementId);
        }
        // The request string is logged only for a registered placement; onRequestSuccess also
        // needs a listener.
        if (placement != null) {
            RequestLog.logRequest(str2);
            if (placement.listener != null) {
                placement.listener.onRequestSuccess(placement);
            }
        }
    }

    @Override
    public final void requestListener(String placementId, ActionListenerCallback actionListenerCallback) {
        if (actionListenerCallback != null) {
            actionListenerCallback.onResult(createActionListener(placementId));
        }
    }

    @Override
    public final void onSessionStart(String placementId) {
    }

    @Override
    public final void dismissContent(String placementId) {
        TJPlacement placement;
        synchronized (PlacementRegistry.getPlacements()) {
            placement = PlacementRegistry.getPlacements().get(placementId);
        }
        if (placement != null && placement.listener != null) {
            placement.listener.onContentDismissed(placement);
        }
    }
}
