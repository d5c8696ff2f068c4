/*
 * Polls reclaimed references cast to keyed form; returns null when the queue is empty.
 */
package com.tapjoy.internal;

import java.lang.ref.ReferenceQueue;

public final class EntryQueue<N, T> extends ReferenceQueue<T> {

    @SuppressWarnings("unchecked")
    public final KeyedWeakReference<N, T> pollEntry() {
        return (KeyedWeakReference<N, T>)super.poll();
    }
}
