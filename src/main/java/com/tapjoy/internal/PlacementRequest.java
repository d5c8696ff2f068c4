/*
 * Asks the server what to show for one placement and turns the reply into a prepared response. The
 * request sends encoded device, app and user data plus the placement name. readData parses the
 * JSON object into interstitial, contextual-button and enabled-placement parts and picks one
 * response. executeSync then prepares that response and downgrades it to an empty one if
 * preparation fails. The caller receives a ReadResult holding the response and the enabled
 * placement list.
 */
package com.tapjoy.internal;

import android.content.Context;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * POST /placement
 */
public final class PlacementRequest extends ApiRequest {
    public final ConfigStore config;
    public final InfoData info;
    public final AppData app;
    public final UserData user;
    public final String placement;
    public boolean cached;
    public Context context;

    public PlacementRequest(ConfigStore config, InfoData info, AppData app, UserData user, String placement, Context context) {
        this.context = context;
        this.config = config;
        this.info = info;
        this.app = app;
        this.user = user;
        this.placement = placement;
        this.cached = false;
    }

    @Override
    public final String getPath() {
        return "placement";
    }

    @Override
    public final Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();
        params.put("info", new EncodedValue(PayloadEncoder.encodeInfo(info)));
        params.put("app", new EncodedValue(PayloadEncoder.encodeApp(app)));
        params.put("user", new EncodedValue(PayloadEncoder.encodeUser(user)));
        params.put("placement", placement);
        return params;
    }

    @Override
    public final Object readData(JsonParser parser) throws IOException {
        InterstitialContent interstitial = null;
        ContextualButtonContent contextualButton = null;
        List<String> enabledPlacements = null;
        parser.beginObject();
        // Unknown keys are skipped so the parser stays aligned on the next name; if a key repeats,
        // the later value wins.
        while (parser.hasNext()) {
            String name = parser.nextName();
            if ("interstitial".equals(name)) {
                interstitial = parser.read(InterstitialContent.READER);
            } else if ("contextual_button".equals(name)) {
                contextualButton = parser.read(ContextualButtonContent.READER);
            } else if ("enabled_placements".equals(name)) {
                enabledPlacements = parser.nextStringList();
            } else {
                parser.skipValue();
            }
        }
        parser.endObject();

        Response response;
        // An interstitial takes priority, but only when it has main or fallback content. An
        // interstitial with neither falls through to the contextual button, and with no usable
        // part an EmptyResponse is chosen.
        if (interstitial != null && (interstitial.hasContent() || interstitial.hasFallbackContent())) {
            response = new InterstitialResponse(config, placement, interstitial, context);
        } else if (contextualButton != null) {
            response = new ContextualButtonResponse(config, placement, contextualButton, context);
        } else {
            response = new EmptyResponse();
        }
        // enabledPlacements stays null when the reply had no enabled_placements key.
        return new ReadResult(response, enabledPlacements);
    }

    @Override
    public final Object executeSync() {
        // The cast holds because readData returns a ReadResult on every path.
        ReadResult result = (ReadResult) super.executeSync();
        // Falls back to an empty response when the received one is not prepared.
        if (!(result.response instanceof EmptyResponse)) {
            result.response.prepare();
            if (!result.response.isPrepared()) {
                result.response = new EmptyResponse();
            }
        }
        return result;
    }

    /**
     * Pairs the chosen response with the server's list of enabled placements.
     */
    public static final class ReadResult {
        /**
         * Not final because executeSync may replace it with an EmptyResponse.
         */
        public Response response;
        public final List<String> enabledPlacements;

        public ReadResult(Response response, List<String> enabledPlacements) {
            this.response = response;
            this.enabledPlacements = enabledPlacements;
        }
    }
}
