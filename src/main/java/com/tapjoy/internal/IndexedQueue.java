/*
 * Queue that also allows positional access and pre-sizing of its storage.
 */
package com.tapjoy.internal;

import java.util.Queue;

public interface IndexedQueue<E> extends Queue<E> {

    E elementAt(int index);

    void ensureCapacity(int capacity);

}
