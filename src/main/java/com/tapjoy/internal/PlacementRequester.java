package com.tapjoy.internal;

import android.content.Context;

import com.tapjoy.ErrorInfo;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoySession;

import java.util.Observable;
import java.util.Observer;

/**
 * Allows at most one pending placement request per requester at a time.
 */
public abstract class PlacementRequester<R> {

    public volatile PlacementRequest currentRequest;

    /**
     * Clears only when the given request is still current, so a finished older request cannot drop
     * a newer one.
     */
    public static void clearCurrent(PlacementRequester requester, PlacementRequester.PlacementRequest request) {
        synchronized (requester) {
            if (requester.currentRequest == request) {
                requester.currentRequest = null;
            }
        }
    }

    /**
     * Returns false when paused or when a request is already pending. The load starts outside the
     * requester lock.
     */
    public final boolean request(R key) {
        if (!canRequest()) {
            return false;
        }
        PlacementRequest request = null;
        synchronized (this) {
            if (currentRequest == null) {
                request = createRequest(key);
                currentRequest = request;
            }
        }
        if (request != null) {
            request.tryLoad();
            return true;
        } else {
            return false;
        }
    }

    public PlacementRequest createRequest(R key) {
        return new PlacementRequest(key);
    }

    /**
     * Each observer is registered before the state is checked again, so a change landing between
     * check and registration is not missed. It is removed once the state holds. Returns false
     * while still waiting.
     */
    public boolean waitUntilReady(Observer observer) {
        if (TapjoySession.isPaused()) {
            ChangeNotifiers.sessionPauseNotifier.addObserver(observer);
            if (TapjoySession.isPaused()) {
                return false;
            }
            ChangeNotifiers.sessionPauseNotifier.deleteObserver(observer);
        }
        if (!ConfigStore.get().isLoaded()) {
            ChangeNotifiers.configLoadedNotifier.addObserver(observer);
            if (!ConfigStore.get().isLoaded()) {
                return false;
            }
            ChangeNotifiers.configLoadedNotifier.deleteObserver(observer);
        }
        return true;
    }

    public boolean canRequest() {
        return !TapjoySession.isPaused();
    }

    public abstract String getPlacementName(R key);

    public abstract TJPlacement createPlacement(Context context, TJPlacementListener listener, R key);

    public final class PlacementRequest implements TJPlacementListener, Observer {
        public final ElapsedTimer timeout;
        public final R key;
        public TJPlacement placement;
        public volatile boolean done;

        public PlacementRequest(R key) {
            // Uses a default timer of 10000 when no timer is given.
            this(key, new ElapsedTimer(10000));
        }

        public PlacementRequest(R key, ElapsedTimer timeout) {
            this.key = key;
            this.timeout = timeout;
        }

        /**
         * Finish pending load request
         *
         * @param reason the reason load is finished, null if content is displayed normally.
         */
        public final void finish(String reason) {
            synchronized (this) {
                String name = getPlacementName(key);
                if (reason == null) {
                    TapjoyLog.i("SystemPlacement", "Placement " + name + " is presented now");
                } else {
                    TapjoyLog.i("SystemPlacement", "Cannot show placement " + name + " now (" + reason + ")");
                }
                // Once done, later tryLoad calls return at once, and no notifier calls back into
                // this request.
                done = true;
                placement = null;
                ChangeNotifiers.connectionNotifier.deleteObserver(this);
                ChangeNotifiers.sessionPauseNotifier.deleteObserver(this);
                ChangeNotifiers.configLoadedNotifier.deleteObserver(this);
            }
            // Runs after this request's lock is released, so both locks are not held together
            // here.
            clearCurrent(PlacementRequester.this, this);
        }

        /**
         * <p>Try loading a placement</p>
         *
         * <p>Note: this method is reentrant, and may be called again at any time during a pending request.</p>
         * <ul>
         * <li>it checks if the request has completed</li>
         * <li>it check if request is performed in timeframe</li>
         * <li>it checks if SDK has been connected</li>
         * <li>it creates and requests a placement</li>
         * <li>it presents a placement when content is ready</li>
         * </ul>
         */
        public final void tryLoad() {

            // The whole step runs under the request lock, because notifier and listener callbacks
            // may reenter at any time.
            synchronized (this) {

                // check if we're done
                if (done) {
                    return;
                }

                // check timeframe of request
                if (timeout.isExpired()) {
                    // Expiry is seen only when tryLoad runs, so a stalled request ends on its next
                    // trigger.
                    finish("Timed out");
                    return;
                }

                // cannot proceed if sdk is not started
                // wait for a successful connection
                if (!TapjoySession.isConnected()) {
                    // Same register-then-recheck order as waitUntilReady.
                    ChangeNotifiers.connectionNotifier.addObserver(this);
                    if (!TapjoySession.isConnected()) {
                        return;
                    }
                    ChangeNotifiers.connectionNotifier.deleteObserver(this);
                }

                // if we've not created a placement to load yet,
                // we should create and request it now
                // the create process should create a new placement based on request type
                if (placement == null) {
                    if (!canRequest()) {
                        finish("Cannot request");
                        return;
                    }

                    // create the placement
                    placement = createPlacement(TapjoySession.getContext(), this, key);

                    // request content for the placement
                    placement.request();

                    // Loading continues when onRequestSuccess or onContentReady calls tryLoad again.
                    return;
                }

                // we should display if we have loaded content and are ready, if not return
                if (!placement.isContentReady()) {
                    // onContentReady calls tryLoad again once the content is ready.
                    return;
                }

                // if waiting for ready, we should wait until content can be displayed
                if (!waitUntilReady(this)) {
                    return;
                }

                placement.showAd();

                // we show, so we're done
                finish(null);
            }
        }

        // TJPlacementListener callbacks

        @Override
        public final void onRequestSuccess(TJPlacement observable) {
            tryLoad();
        }

        @Override
        public final void onRequestFailure(TJPlacement observable, TJActionRequest request, String error) {
            finish(error);
        }

        @Override
        public final void onContentReady(TJPlacement observable) {
            tryLoad();
        }

        @Override
        public final void onContentShown(TJPlacement observable) {
        }

        @Override
        public final void onContentDismissed(TJPlacement observable) {
        }

        @Override
        public final void onContentFailed(TJPlacement observable, ErrorInfo error) {
            // Ends the request, using the error message as the reason.
            finish(error.message);
        }

        @Override
        public final void onActionRequestFailed(TJPlacement observable, TJActionRequest request, String error, int errorCode) {
        }

        // Observer callbacks

        @Override
        public final void update(Observable observable, Object data) {
            // Any change from a notifier this request observes re-runs the load steps.
            tryLoad();
        }
    }
}
