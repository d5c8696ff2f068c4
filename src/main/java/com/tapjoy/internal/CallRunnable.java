/*
 * Runs one call synchronously, typically on the executor thread that AsyncCall.enqueue submits it
 * to, then reports the outcome to the optional callback.
 */
package com.tapjoy.internal;

import javax.annotation.Nullable;

public final class CallRunnable<Result> implements Runnable {

    public final AsyncCall<Result> call;

    @Nullable
    public final Callback<Result> callback;

    public CallRunnable(final AsyncCall<Result> call, @Nullable final Callback<Result> callback) {
        this.call = call;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final Result result;
        try {
            result = call.executeSync();
        } catch (Throwable t) {
            // Any Throwable is reported through onError, without its cause, and onSuccess is then
            // skipped.
            if (callback != null) {
                callback.onError(call);
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess(call, result);
        }
    }
}
