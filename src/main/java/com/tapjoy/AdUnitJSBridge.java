/*
 * Carries messages in both directions between the SDK and the JavaScript running in an ad unit's
 * WebView. Incoming messages handed to dispatchMessage name a public method of this class that
 * takes a JSONObject and a callback id string; that method is looked up and invoked by reflection.
 * Messages that arrive while the bridge is not ready are queued, and setReady(true) replays them
 * in arrival order. Outgoing events and callbacks all pass through jsEventDispatcher and are
 * silently dropped once it is null. The split view, the pending dismiss callback id and the close
 * flag are shared between the JS-called methods and requestClose.
 */
package com.tapjoy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tapjoy.internal.BridgeObserver;
import com.tapjoy.internal.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * AdUnitJSBridge marshals between the Android SDK and JS executing within the AdUnit WebView context.
 * It can 'dispatch' expected messages via {@link JSEventDispatcher} to notify JS of SDK events.
 * Additionally it exposes API methods to be called by JS running within the AdUnit.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AdUnitJSBridge implements JSMessageReceiver {
    public boolean bridgeAttached;
    /**
     * Gates dispatchMessage: while false, incoming messages go to pendingMessages instead of being
     * invoked.
     */
    public boolean bridgeReady;

    public WebView webView;
    /**
     * Object that reflected methods are invoked on; it starts as this, and a null value makes
     * dispatchMessage drop messages without replying.
     */
    public AdUnitJSBridge jsCallbackTarget;
    public JSEventDispatcher jsEventDispatcher;
    public AdUnitWebviewManager adUnit;

    public TJSplitWebView splitWebView;

    public boolean isClosing = false;

    public boolean shouldInteract = true;

    public String showCallbackId = null;

    public boolean closeRequested = false;

    public String dismissCallbackId = null;

    /**
     * Holds (action, message) pairs received while bridgeReady was false, in arrival order; the
     * concurrent queue tolerates adds and polls from different threads.
     */
    public final ConcurrentLinkedQueue<Pair<String, JSONObject>> pendingMessages;

    public AdUnitJSBridge(Context context, AdUnitWebviewManager adUnit) {
        // adUnit is assigned only after the delegated constructor returns, so the flush triggered
        // there runs with adUnit still null, and getVolumeArgs would return null at that point.
        this(context, adUnit.getBackgroundWebView());
        this.adUnit = adUnit;
    }

    public AdUnitJSBridge(Context context, WebView parentWebView) {
        new BridgeObserver(this);
        pendingMessages = new ConcurrentLinkedQueue<Pair<String, JSONObject>>();

        TapjoyLog.i("TJAdUnitJSBridge","creating AdUnit/JS Bridge");

        webView = parentWebView;
        jsCallbackTarget = this;

        // On a null WebView the constructor stops here: jsEventDispatcher stays null and
        // bridgeReady stays false, so incoming messages only queue and outgoing events are
        // dropped.
        if (webView == null) {
            TapjoyLog.logErrorMessage("TJAdUnitJSBridge", new TapjoyErrorMessage(TapjoyErrorMessage.ErrorType.SDK_ERROR, "Cannot create AdUnitJSBridge -- webview is NULL"));
            return;
        }

        jsEventDispatcher = new JSEventDispatcher(parentWebView, this);

        // JS in the page reaches the dispatcher through the global name given here.
        webView.addJavascriptInterface(jsEventDispatcher, "AndroidJavascriptInterface");

        // Marks the bridge ready last, after the dispatcher exists, so the flush can reply through
        // it.
        setReady(true);
    }

    public void setReady(boolean ready) {
        bridgeReady = ready;
        if (ready) {
            dispatchPendingMessages();
        }
    }

    public void onAttachActivity(TJAdUnitActivity activity) {
        // Do nothing.
    }

    public void onActivityResumed() {
    }

    public void onActivityPaused() {
        if (jsEventDispatcher == null) {
            return;
        }
        jsEventDispatcher.pause();
    }

    public void sendVolumeChanged() {
        fireEvent("volumeChanged", getVolumeArgs());
    }

    public void sendDisplay() {
        dispatchJSEvent("display");
    }

    /**
     * The varargs are copied into a list and sent with a null callback id; nothing is sent if the
     * dispatcher is gone.
     */
    public void dispatchJSEvent(String methodName, Object... args) {

        ArrayList argList = new ArrayList(Arrays.asList(args));
        if (jsEventDispatcher != null) {
            jsEventDispatcher.dispatchToJS(argList, methodName, null);
        }
    }

    public void fireEvent(String eventName, Map<String, Object> eventData) {
        if (jsEventDispatcher != null) {
            jsEventDispatcher.dispatchEventToJS(eventData, eventName, null);
        }
    }

    /**
     * Empty ids are logged and ignored; otherwise the arguments go to the dispatcher with an empty
     * method name and the id as the callback to run.
     */
    public void invokeJSCallback(final String callbackMethod, final Object... args) {
        if (StringUtils.isEmpty(callbackMethod)) {
            TapjoyLog.d("TJAdUnitJSBridge", "invokeJSCallback -- no callbackID provided");
            return;
        }

        ArrayList argList = new ArrayList(Arrays.asList(args));
        if (jsEventDispatcher != null) {
            jsEventDispatcher.dispatchToJS(argList, "", callbackMethod);
        }
    }

    public HashMap<String, Object> getVolumeArgs() {

        if (adUnit == null) {
            TapjoyLog.d("TJAdUnitJSBridge", "No ad unit provided");
            return null;
        }

        // Two-decimal string, e.g. a volume of 0.456 becomes "0.46"; String.format uses the
        // default locale, so the separator can be a comma.
        String volume = String.format("%.2f", adUnit.getVolume());
        boolean isMuted = adUnit.isVolumeMuted();

        TapjoyLog.d("TJAdUnitJSBridge", "getVolumeArgs: volume=" + volume + "; isMuted=" + isMuted);

        HashMap<String, Object> elements = new HashMap<String, Object>();

        elements.put("currentVolume", volume);
        elements.put("isMuted", isMuted);

        return elements;
    }

    public void sendVideoStart(int currentTime) {
        HashMap<String, Object> attributes = new HashMap<String, Object>();

        attributes.put("videoEventName", "videoStart");
        attributes.put("currentTime", currentTime);

        fireEvent("videoEvent", attributes);
    }

    public void sendVideoReady(int duration, int width, int height) {
        HashMap<String, Object> attributes = new HashMap<String, Object>();

        attributes.put("videoEventName", "videoReady");
        attributes.put("videoDuration", duration);
        attributes.put("videoWidth", width);
        attributes.put("videoHeight", height);

        fireEvent("videoEvent", attributes);
    }

    public void sendVideoProgress(int currentTime) {
        HashMap<String, Object> attributes = new HashMap<String, Object>();

        attributes.put("videoEventName", "videoProgress");
        attributes.put("currentTime", currentTime);

        fireEvent("videoEvent", attributes);
    }

    public void sendVideoPause(int currentTime) {
        HashMap<String, Object> attributes = new HashMap<String, Object>();

        attributes.put("videoEventName", "videoPause");
        attributes.put("currentTime", currentTime);

        fireEvent("videoEvent", attributes);
    }

    public void sendVideoInfo(String videoInfo) {
        HashMap<String, Object> attributes = new HashMap<String, Object>();

        attributes.put("videoEventName", "videoInfo");
        attributes.put("info", videoInfo);

        fireEvent("videoEvent", attributes);
    }

    public void sendVideoError(String message) {
        HashMap<String, Object> attributes = new HashMap<String, Object>();

        attributes.put("videoEventName", "videoError");
        attributes.put("error", message);

        fireEvent("videoEvent", attributes);
    }

    public void sendVideoComplete() {
        HashMap<String, Object> attributes = new HashMap<String, Object>();

        attributes.put("videoEventName", "videoComplete");

        fireEvent("videoEvent", attributes);
    }

    public void sendOrientationChanged(String orientation, int w, int h) {
        HashMap<String, Object> attributes = new HashMap<String, Object>();

        attributes.put("orientation", orientation);
        attributes.put("width", w);
        attributes.put("height", h);

        fireEvent("orientationChanged", attributes);
    }

    @Override
    public void dispatchMessage(final String action, final JSONObject message) {
        if (bridgeReady) {
            String callbackID = null;

            try {
                // A missing callbackId yields null, which the catch block then passes to
                // invokeJSCallback.
                callbackID = message.optString("callbackId", null);

                // Throws when "data" is absent or not an object, which sends a false reply to the
                // callback.
                final JSONObject data = message.getJSONObject("data");

                // The action must exactly match a public method with a (JSONObject, String)
                // signature, e.g. action "toggleAdUnitVisibility" resolves to that method; any
                // other name throws NoSuchMethodException and is answered with false.
                Method method = AdUnitJSBridge.class.getMethod(action, JSONObject.class, String.class);

                TapjoyLog.d("TJAdUnitJSBridge", "Dispatching method: "+method + " with data="+data+"; callbackID="+callbackID);

                if (jsCallbackTarget == null) {
                    return;
                }

                // Exceptions thrown inside the invoked method arrive wrapped in
                // InvocationTargetException and reach the same catch.
                method.invoke(jsCallbackTarget, data, callbackID);
            } catch (final Exception e) {
                e.printStackTrace();
                invokeJSCallback(callbackID, false);
            }
        } else {
            TapjoyLog.d("TJAdUnitJSBridge", "Bridge currently disabled. Adding "+action+" to message queue");
            // The original message is queued whole so that callbackId and data are parsed again on
            // replay.
            final Pair<String, JSONObject> queuedMessage = new Pair<String, JSONObject>(action, message);
            pendingMessages.add(queuedMessage);
        }
    }

    /* Flushes previously queued messages. Call when the bridge is ready. */
    public void dispatchPendingMessages() {
        Pair<String, JSONObject> queuedMessage;
        // Drains the queue front to back through dispatchMessage, which re-checks bridgeReady for
        // each message.
        while (null != (queuedMessage = pendingMessages.poll())) {
            dispatchMessage(queuedMessage.first, queuedMessage.second);
        }
    }


    /**
     * Called from background WebView JS to remove the AdUnit splitWebView from its layout, if there is one.
     * @param params JSONObject
     * @param callbackId ID used to invoke JS callback on Event.
     */
    public void toggleAdUnitVisibility(final JSONObject params, final String callbackId) {
        // Posted to the UI thread because it removes a view from the layout.
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {

                // No SplitWebView to hide
                if (splitWebView == null) {

                    if (callbackId != null) {
                        // Answers false when there is no split view to remove.
                        invokeJSCallback(callbackId, false);
                    }
                    return;
                }

                // Hiding SplitWebView (Removing from layout)
                if (callbackId != null) {
                    invokeJSCallback(callbackId, true);
                }
                // A pending dismiss callback is answered along with the caller's callback, then
                // cleared so it is answered only once.
                if (dismissCallbackId != null) {
                    invokeJSCallback(dismissCallbackId, true);
                    dismissCallbackId = null;
                }

                ((ViewGroup)splitWebView.getParent()).removeView(splitWebView);
                // Clearing the reference makes later requestClose calls take the closeRequested
                // path.
                splitWebView = null;
            }
        });
    }

    /**
     * Three cases: with no split view it records the request and tells JS via a closeRequested
     * event; while the split view is visible it does nothing; otherwise it closes the split view.
     */
    public void requestClose(Boolean forceClose) {
        if (splitWebView == null) {
            // Recorded before the event is sent, so the flag is already set when JS handles
            // closeRequested.
            closeRequested = true;
            HashMap<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("forceClose", forceClose);

            fireEvent("closeRequested", attributes);

        } else if (splitWebView.isVisible()){
            // Nothing to do while the split view is visible.
        } else {
            splitWebView.close();
        }
    }

    /**
     * Tears down the dispatcher's WebView and drops the dispatcher, after which every send method
     * becomes a no-op.
     */
    public void destroy() {
        if (jsEventDispatcher != null) {
            if (jsEventDispatcher.webView != null) {
                jsEventDispatcher.webView.removeAllViews();
                jsEventDispatcher.webView.destroy();
                jsEventDispatcher.webView = null;
            }
            jsEventDispatcher = null;
        }
    }

}
