/*
 * Registers a push token with the API. On top of the common parameters, the request carries
 * encoded device, app and user data, plus the token when one is given. The response body is
 * ignored.
 */
package com.tapjoy.internal;

import java.util.Map;

/**
 * POST /api/v1/tokens
 */
public final class TokenRequest extends ApiRequest<Void> {
    public final InfoData info;
    public final AppData app;
    public final UserData user;
    public final String pushToken;

    public TokenRequest(InfoData info, AppData app, UserData user, String pushToken) {
        this.info = info;
        this.app = app;
        this.user = user;
        this.pushToken = pushToken;
    }

    /**
     * Unpacks the info, app and user parts of a ClientData; deviceInfo must not be null.
     */
    public TokenRequest(ClientData deviceInfo, String pushToken) {
        this(deviceInfo.info, deviceInfo.app, deviceInfo.user, pushToken);
    }

    @Override
    public final String getPath() {
        return "api/v1/tokens";
    }

    @Override
    public final Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();
        params.put("info", new EncodedValue(PayloadEncoder.encodeInfo(info)));
        params.put("app", new EncodedValue(PayloadEncoder.encodeApp(app)));
        params.put("user", new EncodedValue(PayloadEncoder.encodeUser(user)));
        // The push_token key is left out entirely when the token is empty.
        if (!StringUtil.isEmpty(pushToken)) {
            params.put("push_token", pushToken);
        }
        return params;
    }
}
