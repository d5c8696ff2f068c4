package com.tapjoy.internal;

import java.util.concurrent.Callable;

/**
 * An extension of {@link Callable} that doesn't throw any checked exceptions to {@link #call()}.
 */
public interface NoThrowCallable<V> extends Callable<V> {

    /**
     * Narrows the throws clause so callers of call() need no catch block.
     */
    @Override
    V call();

}
