/*
 * Drives one web-based ad unit. It builds a main web view, a background web view and a hidden
 * video view, loads placement content into the main view, and relays page, link, console, video
 * and orientation events to the AdUnitBridge. load runs constructAdUnit on the main thread, and
 * onPageFinished and setVisible together decide when displayContent asks the bridge to show the
 * content, since either can happen first. Video playback is tracked through MediaPlayer callbacks
 * and two self-reposting main-thread runnables, which pause, onCompletion, onError and destroy all
 * cancel. destroy tears down the views and clears adUnitConstructed and the load flags, so a later
 * load builds everything again.
 */
package com.tapjoy;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tapjoy.internal.AdContentHolder;
import com.tapjoy.internal.AdUnitCallback;
import com.tapjoy.internal.TextUtil;

import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;

import javax.annotation.Nullable;

public class AdUnitController implements
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnInfoListener,
    MediaPlayer.OnPreparedListener
{
    /**
     * Shared by all controllers; fireVideoError reports to it only when it is non-null.
     */
    public static VideoEventTracker instance;
    public AdContentHolder holder;
    /**
     * Set when the start check finds the controller paused; resume clears it and reposts the
     * checker.
     */
    public boolean videoStartCheckPending;
    /**
     * Set by pause and cleared by resume; while it is true the start checker stops rescheduling
     * itself.
     */
    public boolean isPaused;
    /**
     * Refreshed as a side effect of computeOrientation, so these hold the size measured by the
     * last orientation query.
     */
    public int screenHeight;
    public int screenWidth;
    /**
     * Set once the main page finishes loading; together with displayRequested it decides when
     * displayContent runs.
     */
    public boolean pageLoaded;
    /**
     * Guards constructAdUnit so the views are built once; destroy clears it so a later load
     * rebuilds them.
     */
    public volatile boolean adUnitConstructed;
    public boolean prerendered;
    public boolean contentLoaded;
    /**
     * Holds the latest setVisible request, so onPageFinished can display content that was
     * requested before the page loaded.
     */
    public boolean displayRequested;
    public boolean videoPlaybackStarted;
    /**
     * Mute state applied to the current MediaPlayer; setMuted notifies the bridge only when this
     * changes.
     */
    public boolean muted;
    /**
     * Mute request remembered while no MediaPlayer exists; onPrepared applies it once the player
     * is ready.
     */
    public boolean videoMuted;
    /**
     * Divisor used by getVolume.
     */
    public int maxVolume;
    public AudioManager audioManager;
    /**
     * Handle of a scheduled volume poll, if any; detachVolumeListener cancels it and clears the
     * reference.
     */
    @Nullable
    public ScheduledFuture<?> volumeWatcher;
    public boolean isVideoCompleted;
    public boolean videoStarted;
    public boolean videoErrorOccurred;
    /**
     * Playback position in milliseconds, saved by pauseVideo or restored from saved state in
     * resume.
     */
    public int videoPosition;
    public MediaPlayer mediaPlayer;
    public VideoView videoView;
    public TJWebView webView;
    public TJWebView backgroundWebView;
    public AdUnitBridge bridge;
    public TJAdUnitActivity activity;
    public ErrorListener videoErrorListener;
    public PlaybackListener playbackListener;
    /**
     * All video timers post to this main-looper handler, so they run on the UI thread and
     * stopVideoCallbacks can cancel them by identity.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Last seen music stream volume; getVolume divides it by maxVolume.
     */
    public int scaleValue = 0;
    /**
     * Starts at -1, and resetState restores -1.
     */
    public int orientation = -1;
    public final Runnable videoStartChecker;
    public final Runnable videoProgressUpdater;
    public WebViewClient webViewClient;
    public WebChromeClient webChromeClient;

    /**
     * Builds the timers and web clients once per controller. They read this controller's fields
     * only when they run, so the views and bridge can be created later by constructAdUnit.
     */
    public AdUnitController() {
        // Polls the music stream volume and reports changes to the bridge.
        new Runnable() {
            @Override
            public final void run() {
                int streamVolume = AdUnitController.this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (AdUnitController.this.scaleValue != streamVolume) {
                    AdUnitController.this.scaleValue = streamVolume;
                    AdUnitController.this.bridge.onVolumeChanged();
                }
            }
        };
        // Polls every 200 ms until the video view reports a non-zero position. It then tells the
        // bridge the video started, passing the saved videoPosition rather than the current one,
        // and hands over to the progress updater. A paused controller instead stops polling and
        // sets videoStartCheckPending, so resume can restart the check.
        this.videoStartChecker = new Runnable() {
            @Override
            public final void run() {
                if (AdUnitController.this.videoView.getCurrentPosition() != 0) {
                    if (!AdUnitController.this.videoStarted) {
                        AdUnitController.this.videoStarted = true;
                    }
                    AdUnitController.this.bridge.onVideoStart(AdUnitController.this.videoPosition);
                    AdUnitController.this.videoProgressUpdater.run();
                    return;
                }
                // After a pause, the loop ends here instead of polling in the background.
                if (!AdUnitController.this.isPaused) {
                    AdUnitController.this.mainHandler.postDelayed(AdUnitController.this.videoStartChecker, 200L);
                    return;
                }
                AdUnitController.this.videoStartCheckPending = true;
            }
        };
        // Reports the current position to the bridge every 500 ms and reposts itself with no end
        // condition; only stopVideoCallbacks ends the loop.
        this.videoProgressUpdater = new Runnable() {
            @Override
            public final void run() {
                AdUnitController.this.bridge.onVideoProgress(AdUnitController.this.videoView.getCurrentPosition());
                AdUnitController.this.mainHandler.postDelayed(AdUnitController.this.videoProgressUpdater, 500L);
            }
        };
        this.webViewClient = new WebViewClient() {
            // Serves a cached asset from its local file with the asset's MIME type and UTF-8
            // encoding. A null entry, or any failure opening the file, returns null, which makes
            // shouldInterceptRequest fall back to the default loading.
            private WebResourceResponse createCachedResponse(TapjoyCachedAssetData data) {
                if (data == null) {
                    return null;
                }
                try {
                    FileInputStream stream = new FileInputStream(data.getLocalFilePath());
                    return new WebResourceResponse(data.getMimeType(), "UTF-8", stream);
                } catch (Exception e) {
                    return null;
                }
            }

            // Decides whether the WebView loads a URL itself: false lets it load, true means the
            // URL was handled here. With a network and a valid URL, internal URLs stay in the
            // view. When the bridge asks for external links, an ACTION_VIEW intent opens the URL;
            // otherwise a javascript: URL is evaluated in the main view. No network or an invalid
            // URL shows the error dialog and blocks the load.
            public final boolean handleUrl(String url) {
                if (AdUnitController.this.isNetworkAvailable() && URLUtil.isValidUrl(url)) {
                    // Checked before openLinksExternally, so hosts matched by isInternalUrl stay
                    // in the view even while external links are on.
                    if (AdUnitController.isInternalUrl(url)) {
                        return false;
                    }
                    if (AdUnitController.this.bridge.openLinksExternally) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(uri);
                        // Needed because the WebView's context may not be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // With no context the branch falls through to return false, so the WebView
                        // loads the link itself.
                        if (AdUnitController.this.webView.getContext() != null) {
                            try {
                                AdUnitController.this.webView.getContext().startActivity(intent);
                                return true;
                            } catch (Exception e) {
                                TapjoyLogger.error("TJAdUnit", "Exception in loading URL. " + e.getMessage());
                                return false;
                            }
                        }
                    } else if (url.startsWith("javascript:") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // For example "javascript:foo()" runs "foo()" in the main view, and its
                        // result is discarded.
                        try {
                            String script = url.replaceFirst("javascript:", "");
                            AdUnitController.this.webView.evaluateJavascript(script, null);
                            return true;
                        } catch (Exception e) {
                            TapjoyLogger.error("TJAdUnit",
                                    "Exception in evaluateJavascript. Device not supported. " + e.toString());
                            return false;
                        }
                    }
                    // Non-internal links that are neither opened externally nor javascript: URLs
                    // are left to the WebView.
                    return false;
                }
                // Shows the error dialog when an activity is attached; returning true stops the
                // WebView from attempting the load.
                if (AdUnitController.this.activity != null) {
                    AdUnitController.this.activity.showErrorDialog();
                }
                return true;
            }

            // Hides the loading indicator, marks the page loaded, and completes a display that
            // setVisible requested earlier. If setVisible comes later, it displays the content
            // itself, so the order of the two calls does not matter.
            @Override
            public final void onPageFinished(WebView view, String url) {
                TapjoyLogger.debug("TJAdUnit", "onPageFinished: ".concat(String.valueOf(url)));
                if (AdUnitController.this.activity != null) {
                    AdUnitController.this.activity.setLoadingVisible(false);
                }
                AdUnitController.this.pageLoaded = true;
                if (AdUnitController.this.displayRequested) {
                    AdUnitController.this.displayContent();
                }
                if (AdUnitController.this.bridge != null) {
                    AdUnitController.this.bridge.notifyPageFinished();
                }
            }

            // Each navigation resets the bridge: links open externally, content counts as not
            // shown and console errors are not reported. The volume listener is also detached, so
            // volume polling never carries over to a new page.
            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                TapjoyLogger.debug("TJAdUnit", "onPageStarted: ".concat(String.valueOf(url)));
                if (AdUnitController.this.bridge != null) {
                    AdUnitController.this.bridge.openLinksExternally = true;
                    AdUnitController.this.bridge.contentShown = false;
                    AdUnitController.this.bridge.reportConsoleErrors = false;
                    AdUnitController.this.detachVolumeListener();
                }
            }

            // Shows the error dialog for a reported load error when an activity is attached, then
            // defers to the default handling.
            @Override
            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                TapjoyLogger.debug("TJAdUnit", "error:".concat(String.valueOf(description)));
                if (AdUnitController.this.activity != null) {
                    AdUnitController.this.activity.showErrorDialog();
                }
                AdUnitController.this.getHolder();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // A dead renderer leaves the web views unusable, so the whole ad unit is torn down. A
            // started or loaded video is reported as failed, both web views are detached and
            // destroyed, the bridge is destroyed and dropped, and the activity is finished.
            // Returning true tells WebView the crash was handled, so the app process is not
            // killed.
            @Override
            public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                TapjoyLogger.reportError("TJAdUnit",
                        new TapjoyErrorMessage(TapjoyErrorMessage.ErrorType.SDK_ERROR,
                        "WebView rendering process exited while instantiating a WebViewClient unexpectedly"));
                AdUnitController.this.getHolder();
                // Only a video that has started or already has a duration counts as interrupted;
                // videoErrorOccurred then keeps onCompletion from reporting a normal completion.
                if (AdUnitController.this.videoView != null
                        && (AdUnitController.this.videoStarted || AdUnitController.this.videoView.getDuration() > 0)) {
                    AdUnitController.this.videoStarted = false;
                    AdUnitController.this.videoErrorOccurred = true;
                    AdUnitController.this.fireVideoError("WebView loading while trying to play video.");
                }
                // Each view is removed from its parent before destroy, and its field is cleared so
                // later calls see null rather than a destroyed view.
                if (AdUnitController.this.backgroundWebView != null) {
                    ViewGroup parent = (ViewGroup) AdUnitController.this.backgroundWebView.getParent();
                    if (parent != null) {
                        parent.removeView(AdUnitController.this.backgroundWebView);
                    }
                    AdUnitController.this.backgroundWebView.removeAllViews();
                    AdUnitController.this.backgroundWebView.destroy();
                    AdUnitController.this.backgroundWebView = null;
                }
                if (AdUnitController.this.webView != null) {
                    ViewGroup parent = (ViewGroup) AdUnitController.this.webView.getParent();
                    if (parent != null) {
                        parent.removeView(AdUnitController.this.webView);
                    }
                    AdUnitController.this.webView.removeAllViews();
                    AdUnitController.this.webView.destroy();
                    AdUnitController.this.webView = null;
                }
                if (AdUnitController.this.bridge != null) {
                    AdUnitController.this.bridge.destroy();
                    AdUnitController.this.bridge = null;
                }
                if (AdUnitController.this.activity != null) {
                    AdUnitController.this.activity.finish();
                }
                return true;
            }

            // Cached assets replace network fetches: a URL whose cache entry exists and whose file
            // opens is served locally. Anything else, including a missing store, takes the default
            // path.
            @Override
            public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (CachedAssetStore.getInstance() != null) {
                    TapjoyCachedAssetData data = CachedAssetStore.getInstance().getCachedAsset(url);
                    if (data != null) {
                        WebResourceResponse response = this.createCachedResponse(data);
                        if (response != null) {
                            TapjoyLogger.debug("TJAdUnit",
                                    "Reading request for " + url + " from cache -- localPath: " + data.getLocalFilePath());
                            return response;
                        }
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            // Both overloads route through handleUrl, so older and newer platform versions get the
            // same link policy.
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                return this.handleUrl(url);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return this.handleUrl(request.getUrl().toString());
            }

            @Override
            public final void onLoadResource(WebView view, String url) {
            }
        };
        this.webChromeClient = new WebChromeClient() {
            // Messages are scanned only while the bridge reports console errors and an activity is
            // attached. The first marker found triggers onJavascriptError; for example "Uncaught
            // TypeError: x is null" matches "Uncaught". Every path returns true, so the default
            // handler never logs the message.
            @Override
            public final boolean onConsoleMessage(ConsoleMessage message) {
                if (AdUnitController.this.bridge.reportConsoleErrors) {
                    String[] errorMarkers = {"Uncaught", "uncaught", "Error", "error", "not defined"};
                    if (AdUnitController.this.activity != null) {
                        // The loop bound 5 matches the length of the marker array.
                        for (int i = 0; i < 5; i++) {
                            String marker = errorMarkers[i];
                            if (message.message().contains(marker)) {
                                AdUnitController.this.activity.onJavascriptError();
                                return true;
                            }
                        }
                        return true;
                    }
                }
                return true;
            }

            // Logs the alert text and returns false, leaving the alert to the WebView's normal
            // handling.
            @Override
            public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                TapjoyLogger.debug("TJAdUnit", message);
                return false;
            }
        };
    }

    // True when the URL points at one of the SDK's own hosts.
    public static boolean isInternalUrl(String url) {
        // The service URL host is parsed first; if the service URL is malformed, no URL counts as
        // internal, even one matching the trusted host or domain. A URL without a host, such as
        // "javascript:foo()", is not internal either. Otherwise the lowercased URL host is
        // compared with the service host, the trusted host, and the host extracted from the
        // trusted domain.
        String host;
        try {
            host = new URL(ConnectSettings.getServiceUrl()).getHost();
        } catch (MalformedURLException e) {
            return false;
        }
        String urlHost = Uri.parse(url).getHost();
        if (urlHost == null) {
            return false;
        }
        urlHost = urlHost.toLowerCase(Locale.US);
        return hostMatches(urlHost, host) || hostMatches(urlHost, ConnectSettings.getTrustedHost())
                || hostMatches(urlHost, TapjoyUtils.extractHost(ConnectSettings.getTrustedDomain()));
    }

    // True when the host equals the expected host or is one of its subdomains.
    private static boolean hostMatches(String urlHost, String expected) {
        // A null or empty expected host never matches, so an unset trusted host or domain is
        // skipped. For "example.com", both "example.com" and "ads.example.com" match, but
        // "myexample.com" does not, because the suffix includes the dot.
        if (expected == null || expected.isEmpty()) {
            return false;
        }
        String expectedHost = expected.toLowerCase(Locale.US);
        return urlHost.equals(expectedHost) || urlHost.endsWith("." + expectedHost);
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    /**
     * getOrientationName runs first because it refreshes screenWidth and screenHeight, which the
     * bridge call then reads. Content is displayed now only if the page has loaded; otherwise
     * onPageFinished displays it later through displayRequested. Passing false only clears the
     * request and does not hide content already shown.
     */
    public void setVisible(boolean visible) {
        String orientationName = this.getOrientationName();
        this.bridge.onOrientationChanged(orientationName, this.screenWidth, this.screenHeight);
        this.displayRequested = visible;
        if (visible && this.pageLoaded) {
            this.displayContent();
        }
    }

    public void setVideoErrorListener(ErrorListener listener) {
        this.videoErrorListener = listener;
    }

    /**
     * Passing null detaches the activity; an existing bridge is updated too, so both point at the
     * same activity.
     */
    public void setAdUnitActivity(TJAdUnitActivity activity) {
        this.activity = activity;
        AdUnitBridge currentBridge = this.bridge;
        if (currentBridge != null) {
            currentBridge.setAdUnitActivity(activity);
        }
    }

    /**
     * With no bridge there is nothing to resume, so the activity is finished. A pending callback
     * for a launched activity is answered with true once and then cleared. Saved state seeks the
     * video back, and the mute request is restored only when a MediaPlayer exists. A start check
     * interrupted by pause is restarted 200 ms later.
     */
    public void resume(TJAdUnitSaveStateData data) {
        AdUnitBridge currentBridge = this.bridge;
        if (currentBridge == null) {
            Activity activity = this.activity;
            if (activity != null) {
                activity.finish();
                TapjoyLogger.warn("TJAdUnit", "Failed to resume TJAdUnit. TJAdUnitBridge is null.");
            }
            return;
        }
        if (currentBridge.didLaunchOtherActivity) {
            TapjoyLogger.debug("TJAdUnit",
                    "onResume bridge.didLaunchOtherActivity callbackID: " + this.bridge.didLaunchOtherActivityCallbackId);
            AdUnitBridge launchedBridge = this.bridge;
            launchedBridge.invokeJSCallback(launchedBridge.didLaunchOtherActivityCallbackId, Boolean.TRUE);
            this.bridge.didLaunchOtherActivity = false;
        }
        this.isPaused = false;
        this.bridge.setActive(true);
        if (data != null) {
            // Setting videoPosition before seeking lets onPrepared see a resumed position and wait
            // for the seek to complete before reporting the video ready.
            int seekTime = this.videoPosition = data.seekTime;
            this.videoView.seekTo(seekTime);
            if (this.mediaPlayer != null) {
                this.videoMuted = data.isVideoMuted;
            }
        }
        if (this.videoStartCheckPending) {
            this.videoStartCheckPending = false;
            this.mainHandler.postDelayed(this.videoStartChecker, 200L);
        }
    }

    /**
     * Clears the load and playback flags; displayRequested, adUnitConstructed and isVideoCompleted
     * keep their values.
     */
    public void resetState() {
        this.contentLoaded = false;
        this.pageLoaded = false;
        this.prerendered = false;
        this.orientation = -1;
        this.videoPlaybackStarted = false;
        this.videoMuted = false;
    }

    /**
     * Prerenders only when content is not already loaded, the placement requests it, and
     * prerendering is available and not disabled. PrerenderManager is then notified and load runs
     * in prerender mode. In every other case the listener hears onPrerenderSkipped and false is
     * returned.
     */
    public boolean preload(TJPlacementData data, Context context) {
        if (!this.contentLoaded && data.isPrerenderingRequested()
                && PrerenderManager.isPrerenderAvailable() && !ConnectSettings.isPrerenderingDisabled()) {
            TapjoyLogger.info("TJAdUnit", "Pre-rendering ad unit for placement: " + data.getPlacementName());
            PrerenderManager.onPrerenderStarted();
            this.load(data, true, context);
            return true;
        }
        this.notifyPrerenderSkipped();
        return false;
    }

    /**
     * The video timers stop even when nothing is playing. A playing video is paused, its position
     * is saved for resume and the bridge is told; the result says whether anything was paused.
     */
    public boolean pauseVideo() {
        this.stopVideoCallbacks();
        VideoView view = this.videoView;
        if (view != null && view.isPlaying()) {
            this.videoView.pause();
            this.videoPosition = this.videoView.getCurrentPosition();
            TapjoyLogger.info("TJAdUnit", "Video paused at: " + this.videoPosition);
            this.bridge.onVideoPaused(this.videoPosition);
            return true;
        }
        return false;
    }

    /**
     * The bridge is deactivated only if it exists; pauseVideo then stops the timers and saves the
     * position.
     */
    public void pause() {
        this.isPaused = true;
        AdUnitBridge currentBridge = this.bridge;
        if (currentBridge != null) {
            currentBridge.setActive(false);
        }
        this.pauseVideo();
    }

    /**
     * Like setVisible, computes the orientation name before reading the screen size, so the bridge
     * receives freshly measured dimensions.
     */
    public void notifyOrientation() {
        String orientationName = this.getOrientationName();
        this.bridge.onOrientationChanged(orientationName, this.screenWidth, this.screenHeight);
    }

    /**
     * Loading is posted to the main thread, where constructAdUnit requires to run. contentLoaded
     * is cleared at once, so callers see false until the posted task succeeds, and a failed
     * construction leaves it false. A redirect URL wins over inline HTML: it is posted with an
     * empty body when preloading is disabled and loaded normally otherwise. Without one, the HTTP
     * response is loaded as HTML against the base URL; with neither, an error is reported. A
     * second load reuses the views already built.
     */
    public void load(final TJPlacementData placementData, final boolean prerender, final Context context) {
        this.contentLoaded = false;
        TapjoyUtils.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (!AdUnitController.this.constructAdUnit(context)) {
                    return;
                }
                TapjoyLogger.info("TJAdUnit", "Loading ad unit content");
                AdUnitController.this.contentLoaded = true;
                try {
                    if (!TextUtil.isEmpty(placementData.getRedirectURL())) {
                        if (placementData.isPreloadDisabled()) {
                            WebView view = AdUnitController.this.webView;
                            String redirectURL = placementData.getRedirectURL();
                            view.postUrl(redirectURL, null);
                            // Each web view load is also passed to the auto-track helper with the
                            // same arguments.
                            SensorsDataAutoTrackHelper.postUrl2(view, redirectURL, null);
                        } else {
                            WebView view = AdUnitController.this.webView;
                            String redirectURL = placementData.getRedirectURL();
                            view.loadUrl(redirectURL);
                            SensorsDataAutoTrackHelper.loadUrl2(view, redirectURL);
                        }
                    } else if (placementData.getBaseURL() != null && placementData.getHttpResponse() != null) {
                        WebView view = AdUnitController.this.webView;
                        String baseURL = placementData.getBaseURL();
                        String httpResponse = placementData.getHttpResponse();
                        view.loadDataWithBaseURL(baseURL, httpResponse, "text/html", "utf-8", null);
                        SensorsDataAutoTrackHelper.loadDataWithBaseURL2(view, baseURL, httpResponse, "text/html",
                                "utf-8", null);
                    } else {
                        TapjoyLogger.reportError("TJAdUnit",
                                new TapjoyErrorMessage(TapjoyErrorMessage.ErrorType.SDK_ERROR,
                                "Error loading ad unit content"));
                        AdUnitController.this.contentLoaded = false;
                    }
                } catch (Exception e) {
                    TapjoyLogger.reportError("TJAdUnit",
                            new TapjoyErrorMessage(TapjoyErrorMessage.ErrorType.SDK_ERROR,
                            "Error loading ad unit content"));
                    AdUnitController.this.contentLoaded = false;
                }
                // Only a successful load counts as prerendered; for example, a prerender load
                // whose data has no URL or HTML leaves prerendered false.
                AdUnitController.this.prerendered = AdUnitController.this.contentLoaded && prerender;
            }
        });
    }

    public boolean isVideoComplete() {
        return this.isVideoCompleted;
    }

    public boolean isPrerendered() {
        return this.prerendered;
    }

    public boolean isMuted() {
        return this.muted;
    }

    public boolean hasVideoPlaybackStarted() {
        return this.videoPlaybackStarted;
    }

    public boolean isContentLoaded() {
        return this.contentLoaded;
    }

    public TJWebView getWebView() {
        return this.webView;
    }

    /**
     * Float division: a scaleValue of 7 and a maxVolume of 15 give about 0.47, and a maxVolume of
     * 0 yields NaN or infinity rather than an exception.
     */
    public float getVolume() {
        return (float) this.scaleValue / this.maxVolume;
    }

    public VideoView getVideoView() {
        return this.videoView;
    }

    public int getVideoPosition() {
        return this.videoPosition;
    }

    public AdContentHolder getHolder() {
        return this.holder;
    }

    /**
     * computeOrientation also refreshes the screen size. With no attached activity it returns
     * UNSPECIFIED, which isLandscape rejects, so the name falls back to "portrait".
     */
    public String getOrientationName() {
        if (isLandscape(this.computeOrientation())) {
            return "landscape";
        }
        return "portrait";
    }

    public VideoEventTracker getInstance() {
        return instance;
    }

    public int getOrientation() {
        return this.orientation;
    }

    /**
     * Reads through the bridge, so a bridge must exist when this is called.
     */
    public boolean isReportingConsoleErrors() {
        return this.bridge.reportConsoleErrors;
    }

    public TJWebView getBackgroundWebView() {
        return this.backgroundWebView;
    }

    /**
     * Logs the error, then notifies the shared tracker and the error listener, each only if it is
     * set.
     */
    public void fireVideoError(String error) {
        TapjoyLogger.error("TJAdUnit", "Firing onVideoError with error: ".concat(String.valueOf(error)));
        if (this.getInstance() != null) {
            this.getInstance().onVideoEvent(3);
        }
        ErrorListener listener = this.videoErrorListener;
        if (listener != null) {
            listener.onVideoError(error);
        }
    }

    public void notifyPrerenderSkipped() {
        PlaybackListener listener = this.playbackListener;
        if (listener != null) {
            listener.onPrerenderSkipped();
        }
    }

    /**
     * Requires an active network that is both available and connected. A missing web view, a web
     * view without a context, or any failure while querying the connectivity service yields false.
     */
    public final boolean isNetworkAvailable() {
        boolean available = false;
        try {
            if (this.webView.getContext() != null) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.webView.getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected()) {
                    available = true;
                }
                return available;
            }
        } catch (Exception e) {
            TapjoyLogger.debug("TJAdUnit", "Exception getting NetworkInfo: " + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Teardown runs in order: the bridge is released, the timers stop, and both web views are
     * detached and destroyed. Then the flags are cleared and the activity, volume listener and
     * player reference are dropped. The playback listener is told before resetState clears the
     * load flags. A later load rebuilds the views and a new bridge through constructAdUnit.
     */
    public void destroy() {
        AdUnitBridge currentBridge = this.bridge;
        if (currentBridge != null) {
            currentBridge.release();
        }
        this.stopVideoCallbacks();
        WebView view = this.backgroundWebView;
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            view.removeAllViews();
            view.destroy();
            this.backgroundWebView = null;
        }
        WebView mainView = this.webView;
        if (mainView != null) {
            ViewGroup parent = (ViewGroup) mainView.getParent();
            if (parent != null) {
                parent.removeView(mainView);
            }
            mainView.removeAllViews();
            mainView.destroy();
            this.webView = null;
        }
        this.adUnitConstructed = false;
        this.displayRequested = false;
        this.setAdUnitActivity(null);
        this.detachVolumeListener();
        this.mediaPlayer = null;
        PlaybackListener listener = this.playbackListener;
        if (listener != null) {
            listener.onDestroyed();
        }
        this.resetState();
    }

    /**
     * Removes both repeating video runnables from the main handler; this does nothing when neither
     * is queued.
     */
    public final void stopVideoCallbacks() {
        this.mainHandler.removeCallbacks(this.videoStartChecker);
        this.mainHandler.removeCallbacks(this.videoProgressUpdater);
    }

    /**
     * Requires an existing bridge.
     */
    public void setBridgeEnabled(boolean enabled) {
        this.bridge.setEnabled(enabled);
    }

    // Maps the display rotation and size to an ActivityInfo screen orientation constant.
    public final int computeOrientation() {
        // Works from the current rotation and the measured width and height, which are also stored
        // in screenWidth and screenHeight. For example, a phone held upright reports ROTATION_0
        // with height greater than width and gets PORTRAIT. Turned to ROTATION_90, its width
        // exceeds its height and it gets LANDSCAPE; at ROTATION_270 it gets REVERSE_LANDSCAPE.
        // Without an activity the result is UNSPECIFIED.
        Activity activity = this.activity;
        int result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        if (activity != null) {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int widthPixels = metrics.widthPixels;
            this.screenWidth = widthPixels;
            int heightPixels = metrics.heightPixels;
            this.screenHeight = heightPixels;
            // The test fails when the display is tall at rotation 0 or 180, or wide at 90 or 270,
            // as on a device whose natural shape is portrait; such cases take the else branch.
            if ((rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180 || heightPixels <= widthPixels)
                    && (rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_270 || widthPixels <= heightPixels)) {
                // In this branch, 0 gives LANDSCAPE, 90 falls through to PORTRAIT, 180 gives
                // REVERSE_LANDSCAPE and 270 gives REVERSE_PORTRAIT. Any other value logs a warning
                // and gives LANDSCAPE.
                if (rotation == Surface.ROTATION_0) {
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                if (rotation != Surface.ROTATION_90) {
                    if (rotation == Surface.ROTATION_180) {
                        return result;
                    }
                    if (rotation != Surface.ROTATION_270) {
                        TapjoyLogger.warn("TJAdUnit", "Unknown screen orientation. Defaulting to landscape.");
                        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
            } else if (rotation != Surface.ROTATION_0) {
                // For a naturally portrait display, 90 gives LANDSCAPE, 180 gives
                // REVERSE_PORTRAIT, 270 gives REVERSE_LANDSCAPE, and 0 falls through to PORTRAIT.
                if (rotation == Surface.ROTATION_90) {
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                if (rotation == Surface.ROTATION_180) {
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                if (rotation == Surface.ROTATION_270) {
                    return result;
                }
            }
            result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            result = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        return result;
    }

    /**
     * Cancels the poll without interrupting a run in progress and also drops the AudioManager;
     * with nothing scheduled, it only clears audioManager.
     */
    public final void detachVolumeListener() {
        TapjoyLogger.debug("TJAdUnit", "detachVolumeListener");
        ScheduledFuture<?> future = this.volumeWatcher;
        if (future != null) {
            future.cancel(false);
            this.volumeWatcher = null;
        }
        this.audioManager = null;
    }

    /**
     * Builds the views only on the main thread, only once until destroy, and only with a non-null
     * context. Any other call just reports whether construction already happened, so an early call
     * off the main thread returns false. The flag is set before the web views are built so a
     * failure can reset it. The video view reports completion, errors and preparation back here,
     * and the bridge is created last, after all the views exist.
     */
    public final boolean constructAdUnit(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper() && !this.adUnitConstructed && context != null) {
            TapjoyLogger.debug("TJAdUnit", "Constructing ad unit");
            this.adUnitConstructed = true;
            try {
                TJWebView view = new TJWebView(context);
                this.backgroundWebView = view;
                view.loadDataWithBaseURL(null,
                        "<!DOCTYPE html><html><head><title>Tapjoy Background Webview</title></head></html>",
                        "text/html", "utf-8", null);
                SensorsDataAutoTrackHelper.loadDataWithBaseURL2(view, null,
                        "<!DOCTYPE html><html><head><title>Tapjoy Background Webview</title></head></html>",
                        "text/html", "utf-8", null);
                (this.webView = new TJWebView(context)).setWebViewClient(this.webViewClient);
                this.webView.setWebChromeClient(this.webChromeClient);
            } catch (Exception e) {
                TapjoyLogger.warn("TJAdUnit", e.getMessage());
                this.adUnitConstructed = false;
                return false;
            }
            (this.videoView = new VideoView(context)).setOnCompletionListener(this);
            this.videoView.setOnErrorListener(this);
            this.videoView.setOnPreparedListener(this);
            // The video view is laid out but hidden.
            this.videoView.setVisibility(View.INVISIBLE);
            this.bridge = new AdUnitBridge(context, this);
            // When built from the ad unit activity itself, that activity is attached at once,
            // including to the new bridge.
            if (context instanceof TJAdUnitActivity) {
                this.setAdUnitActivity((TJAdUnitActivity) context);
            }
        }
        return this.adUnitConstructed;
    }

    /**
     * With a player, the volume is applied to both channels, and the bridge hears only real
     * changes to muted; muting twice notifies once. Without a player, only videoMuted records the
     * request, and onPrepared applies it later.
     */
    public final void setMuted(boolean mute) {
        MediaPlayer player = this.mediaPlayer;
        if (player != null) {
            if (mute) {
                player.setVolume(0.0F, 0.0F);
            } else {
                player.setVolume(1.0F, 1.0F);
            }
            if (this.muted != mute) {
                this.muted = mute;
                this.bridge.onVolumeChanged();
                return;
            }
        } else {
            this.videoMuted = mute;
        }
    }

    /**
     * Display goes through the bridge; without one, the request is dropped.
     */
    public final void displayContent() {
        AdUnitBridge currentBridge = this.bridge;
        if (currentBridge == null) {
            return;
        }
        currentBridge.display();
    }

    /**
     * Stops the timers and marks the video complete. A completion that follows an error is not
     * reported to the bridge, and the error flag is cleared so the next completion is.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        TapjoyLogger.info("TJAdUnit", "video -- onCompletion");
        this.stopVideoCallbacks();
        this.isVideoCompleted = true;
        if (!this.videoErrorOccurred) {
            this.bridge.onVideoCompletion();
        }
        this.videoErrorOccurred = false;
    }

    /**
     * Every error is reported and stops the timers, and videoErrorOccurred keeps a following
     * onCompletion from reporting success. The message joins a name for what, either SERVER_DIED
     * or UNKNOWN, with a name for extra, one of four known codes or EXTRA_UNKNOWN. For example, a
     * server-died error with an IO extra reads "MEDIA_ERROR_SERVER_DIED -- MEDIA_ERROR_IO".
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        TapjoyLogger.reportError("TJAdUnit",
                new TapjoyErrorMessage(TapjoyErrorMessage.ErrorType.SDK_ERROR,
                "Error encountered when instantiating the VideoView: " + what + " - " + extra));
        this.videoErrorOccurred = true;
        this.stopVideoCallbacks();
        String prefix = (what != MediaPlayer.MEDIA_ERROR_SERVER_DIED ? "MEDIA_ERROR_UNKNOWN" : "MEDIA_ERROR_SERVER_DIED") + " -- ";
        // Any other extra is unknown.
        String error = extra != MediaPlayer.MEDIA_ERROR_UNSUPPORTED
                ? extra != MediaPlayer.MEDIA_ERROR_MALFORMED
                ? extra != MediaPlayer.MEDIA_ERROR_IO ? extra != MediaPlayer.MEDIA_ERROR_TIMED_OUT ? prefix + "MEDIA_ERROR_EXTRA_UNKNOWN" : prefix + "MEDIA_ERROR_TIMED_OUT"
                : prefix + "MEDIA_ERROR_IO" : prefix + "MEDIA_ERROR_MALFORMED" : prefix + "MEDIA_ERROR_UNSUPPORTED";
        this.bridge.onVideoError(error);
        // Returns true (handled) only for an unknown error or an IO error. Other errors are left to
        // VideoView's default handling.
        return what == MediaPlayer.MEDIA_ERROR_UNKNOWN || extra == MediaPlayer.MEDIA_ERROR_IO;
    }

    /**
     * Maps the five known info codes to their names and any other code to an empty string; every
     * result goes to the bridge. Returning false leaves the event to other handling.
     */
    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        String info;
        if (what != MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            if (what != MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        info = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        info = "MEDIA_INFO_BUFFERING_START";
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        info = "MEDIA_INFO_BUFFERING_END";
                        break;
                    default:
                        info = "";
                        break;
                }
            } else {
                info = "MEDIA_INFO_NOT_SEEKABLE";
            }
        } else {
            info = "MEDIA_INFO_VIDEO_RENDERING_START";
        }
        this.bridge.onVideoInfo(info);
        return false;
    }

    /**
     * Captures the duration and measured size first, then stores the player and applies a mute
     * remembered in videoMuted. If a saved position is set and the player is not there yet,
     * readiness is reported only when the seek started in resume completes; otherwise it is
     * reported now. From here on, the player's info events are routed to onInfo.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        TapjoyLogger.info("TJAdUnit", "video -- onPrepared");
        final int duration = this.videoView.getDuration();
        final int width = this.videoView.getMeasuredWidth();
        final int height = this.videoView.getMeasuredHeight();
        // Must come before setMuted, which acts on the player only when this field is set;
        // otherwise the mute would just be stored again.
        this.mediaPlayer = player;
        boolean mute = this.videoMuted;
        if (mute) {
            this.setMuted(mute);
        }
        if (this.videoPosition > 0 && this.videoView.getCurrentPosition() != this.videoPosition) {
            this.mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public final void onSeekComplete(MediaPlayer seekPlayer) {
                    AdUnitController.this.bridge.onVideoReady(duration, width, height);
                }
            });
        } else {
            AdUnitBridge currentBridge = this.bridge;
            if (currentBridge != null) {
                currentBridge.onVideoReady(duration, width, height);
            }
        }
        this.mediaPlayer.setOnInfoListener(this);
    }

    // Landscape, reverse landscape, sensor landscape and user landscape.
    public static boolean isLandscape(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }

    public void setAdUnitCallback(AdUnitCallback callback) {
    }

    /**
     * Receives video failure messages from fireVideoError.
     */
    public interface ErrorListener
    {
        void onVideoError(String error);
    }

    /**
     * Told when preload skips prerendering and when destroy tears the ad unit down.
     */
    public interface PlaybackListener
    {
        void onPrerenderSkipped();

        void onDestroyed();
    }
}
