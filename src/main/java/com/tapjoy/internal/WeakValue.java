/*
 * Holds a replaceable weak value; getReference returns null before any set or after collection.
 */
package com.tapjoy.internal;

import java.lang.ref.WeakReference;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public final class WeakValue<T> {

    public WeakReference<T> reference;

    public final void setReference(final T ref) {
        reference = new WeakReference<>(ref);
    }

    public final T getReference() {
        // Reads the field once, so a concurrent set cannot swap it between check and get.
        final WeakReference<T> r = reference;
        return r != null ? r.get() : null;
    }
}
