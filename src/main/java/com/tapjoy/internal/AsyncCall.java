package com.tapjoy.internal;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.annotation.Nullable;

/**
 * Abstraction of asynchronous calls. {@link #enqueue(Callback, ExecutorService)} an asynchronous call.
 *
 * @param <Result> the result type
 */
public abstract class AsyncCall<Result> {

    /**
     * Static and shared by every call; executeSync delegates to it, so it must be set before any
     * call runs.
     */
    public static CallDispatcher dispatcher;

    public static ExecutorService executor;

    public abstract String getUrl();

    public abstract String getMethod();

    /**
     * Returns a new empty map on each call.
     */
    public Map<String, Object> getHeaders() {
        return new LinkedHashMap<>();
    }

    public abstract Map<String, Object> getParams();

    public abstract String getTag();

    public Future<?> future;

    /**
     * Enqueues an asynchronous call.
     *
     * @throws IllegalStateException
     *             if this call is currently pending
     */
    public final synchronized void enqueue(@Nullable final Callback<Result> callback, final ExecutorService executor) {
        // A call may be enqueued again only once its previous future is done. The method is
        // synchronized, so the check and the submit are atomic per call.
        if (!(future == null || future.isDone())) throw new IllegalStateException("Call has not completed");
        future = executor.submit(new CallRunnable<>(this, callback));
    }

    /**
     * Executes a synchronous call.
     */
    public Result executeSync() {
        return dispatcher.execute(this);
    }

    /**
     * Parses the result of a successful call.
     * @throws IOException if there was a problem
     */
    public abstract Result parse(URI baseUrl, InputStream in) throws IOException;
}
