package com.tapjoy.internal;

/**
 * Abstraction of synchronous call execution. {@link #execute(AsyncCall)} runs a call.
 */
public interface CallDispatcher {
    /**
     * Executes a call. The call may or may not be asynchronous.
     *
     * @param call the {@link AsyncCall} to execute
     */
    <Result> Result execute(AsyncCall<Result> call);
}
