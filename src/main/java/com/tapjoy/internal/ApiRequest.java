/*
 * Supplies the shared request settings that concrete API calls build on. Every subclass is sent as
 * a POST with a JSON content type. Its parameters start with the SDK version, the API key and,
 * when debug logging is on, a debug flag, before the subclass adds its own. By default the
 * response body is skipped and the result is null.
 */
package com.tapjoy.internal;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Base class for API requests.
 * @param <Result> The data type returned by {@link #readData(JsonParser)}.
 */
public abstract class ApiRequest<Result> extends JsonAsyncCall<Result> {
    @Nullable
    @Override
    public Result readData(JsonParser parser) throws IOException {
        // Ignores the response body.
        parser.skipValue();
        return null;
    }

    @Override
    public Result executeSync() {
        try {
            return super.executeSync();
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public Map<String, Object> getParams() {
        // Subclasses call this first and then add their own keys to the returned map.
        Map<String, Object> params = super.getParams();
        ConfigStore configStore = ConfigStore.getInstance();
        params.put("sdk_ver", configStore.sdkVersion + "/Android");
        params.put("api_key", configStore.apiKey);
        if (InternalLog.debugEnabled) {
            params.put("debug", true);
        }
        return params;
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getContentType() {
        return "application/json";
    }
}
