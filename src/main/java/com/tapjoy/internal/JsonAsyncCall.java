package com.tapjoy.internal;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asynchronous call which processes the result as JSON.
 *
 * @param <Result> the result type
 */
public abstract class JsonAsyncCall<Result> extends AsyncCall<Result> {

    @Override
    public final Map<String, Object> getParams() {
        final Map<String, Object> params = new LinkedHashMap<>();
        params.put("Accept", "application/json");
        return params;
    }

    @Override
    public final Result parse(final URI baseUrl, final InputStream in) throws IOException {
        final JsonParser parser = JsonParser.create(in);
        // Makes baseUrl available to readData under the key BASE_URI.
        parser.put("BASE_URI", baseUrl);
        try {
            // Status defaults to 0, so a body without a "status" field fails with ApiException.
            int status = 0;
            String message = null;
            Result data = null;
            parser.beginObject();
            // Fields may come in any order and unknown ones are skipped. "data" is parsed before
            // status is checked, so readData also runs for error responses.
            while (parser.hasNext()) {
                final String name = parser.nextName();
                if ("status".equals(name)) {
                    status = parser.nextInt();
                } else if ("message".equals(name)) {
                    message = parser.nextString();
                } else if ("data".equals(name)) {
                    data = readData(parser);
                } else {
                    parser.skipValue();
                }
            }
            parser.endObject();
            if (status != 200) {
                throw new ApiException(status, message);
            }
            // Null if the body had no "data" field.
            return data;
        } finally {
            // Closes the parser on success and on any exception.
            parser.close();
        }
    }

    /**
     * Parses the "data" field of a successful call.
     *
     * @param parser a {@link com.tapjoy.internal.JsonParser} positioned before the field value
     * @return the result of the call
     * @throws IOException if there was a problem
     */
    public abstract Result readData(JsonParser parser) throws IOException;
}
