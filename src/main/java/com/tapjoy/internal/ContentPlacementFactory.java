/*
 * Registers itself as the ContentHandler factory when the class loads and turns each content
 * Request into a placement through placementHandler. bindRequest hands the request to that
 * requester, and isAvailable reports content while the requester holds a current request.
 */
package com.tapjoy.internal;

import android.content.Context;

import com.tapjoy.PlacementManager;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Observer;

public final class ContentPlacementFactory extends ContentHandler {

    static {
        setFactory(new ContentPlacementFactory());
    }

    public final PlacementRequester<Request> placementHandler = new PlacementRequester<Request>() {
        @Override
        public final boolean waitUntilReady(Observer waiter) {
            // Clears cached placements first, but only once the SDK is initialized, then waits as
            // the base class does.
            if (Tapjoy.isInitialized()) {
                PlacementManager.resetPlacementCache(true);
            }
            return super.waitUntilReady(waiter);
        }

        @Override
        public final boolean canRequest() {
            return true;
        }

        @Override
        public final String getPlacementName(Request request) {
            return request != null ? request.placementName : null;
        }

        @Override
        public final TJPlacement createPlacement(Context context, TJPlacementListener listener, Request request) {
            // request must be non-null here, unlike in getPlacementName; the SDK-wide context is
            // used and the passed context is ignored.
            TJPlacement placement = PlacementManager.createPlacement(Tapjoy.getContext(), request.placementName, false,
                    listener);
            placement.contentId = request.contentId;
            return placement;
        }

        @Override
        public final PlacementRequest createRequest(Request request) {
            return new PlacementRequest(request, request.tag);
        }
    };

    @Override
    public final boolean isAvailable() {
        return placementHandler.currentRequest != null;
    }

    @Override
    public final void bindRequest(Request request) {
        placementHandler.request(request);
    }

    /**
     * Empty body; calling it loads the class so the static block registers the factory.
     */
    public static void initialize() {
    }

}
