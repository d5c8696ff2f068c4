/*
 * Weak reference that keeps a key, which stays readable after the referent is cleared and
 * enqueued.
 */
package com.tapjoy.internal;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public final class KeyedWeakReference<N, T> extends WeakReference<T> {

    public final N key;

    public KeyedWeakReference(final N key, final T referent, final ReferenceQueue<? super T> q) {
        super(referent, q);
        this.key = key;
    }
}
