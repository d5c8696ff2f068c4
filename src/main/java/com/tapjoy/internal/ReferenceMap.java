/*
 * Map whose values are held through KeyedWeakReference objects that record their key and are
 * registered with referenceQueue. Before nearly every operation, expungeStaleEntries polls that
 * queue and removes the key of each reference found, so size, get and containsKey see only entries
 * not yet reported. Bulk views other than keySet, plus equals, hashCode and toString, throw
 * UnsupportedOperationException after expunging.
 */
package com.tapjoy.internal;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ReferenceMap<K, V> extends AbstractMap<K, V> {

    /**
     * Backing store from key to reference. The map's value is reached only through getReferent.
     */
    public final HashMap<K, KeyedWeakReference<K, V>> entries = new HashMap<K, KeyedWeakReference<K, V>>();
    /**
     * Source of references to drop from entries. Each polled reference's key is removed from
     * entries.
     */
    public final EntryQueue<K, V> referenceQueue = new EntryQueue<K, V>();

    public static <K, V> ReferenceMap<K, V> create() {
        return new ReferenceMap<K, V>();
    }

    /**
     * Removes entries.remove(ref.key) by key, without checking that the mapped reference is the
     * polled one.
     */
    public void expungeStaleEntries() {
        KeyedWeakReference<K, V> ref;
        while ((ref = referenceQueue.pollEntry()) != null) {
            entries.remove(ref.key);
        }
    }

    /**
     * Turns a missing entry and a cleared referent both into null.
     */
    public static <V> V getReferent(KeyedWeakReference<?, V> ref) {
        return ref != null ? ref.get() : null;
    }

    //==================================================================================================================
    // Override methods.
    //==================================================================================================================
    @Override
    public void clear() {
        // The queue is drained too, so references enqueued before the clear cannot later remove
        // keys that are put again.
        entries.clear();
        while (referenceQueue.pollEntry() != null) ;
    }

    @Override
    public boolean containsKey(Object key) {
        expungeStaleEntries();
        return entries.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        expungeStaleEntries();
        for (KeyedWeakReference<K, V> ref : entries.values()) {
            // A reference whose referent is gone returns null from get, so it never matches here.
            if (value.equals(ref.get())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        expungeStaleEntries();
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object o) {
        expungeStaleEntries();
        throw new UnsupportedOperationException();
    }

    @Override
    public V get(Object key) {
        expungeStaleEntries();
        // Returns null both for an absent key and for one whose referent was cleared but not yet
        // expunged.
        return getReferent(entries.get(key));
    }

    @Override
    public int hashCode() {
        expungeStaleEntries();
        throw new UnsupportedOperationException();
    }

    @Override
    public Set<K> keySet() {
        expungeStaleEntries();
        // Returns the HashMap's own key view, so changes to either show in the other.
        return entries.keySet();
    }

    @Override
    public V put(K key, V value) {
        expungeStaleEntries();
        // Returns the previous value only if its reference is still alive, otherwise null.
        return getReferent(entries.put(key, new KeyedWeakReference<K, V>(key, value, referenceQueue)));
    }

    @Override
    public V remove(Object key) {
        expungeStaleEntries();
        return getReferent(entries.remove(key));
    }

    @Override
    public int size() {
        expungeStaleEntries();
        return entries.size();
    }

    @Override
    public String toString() {
        expungeStaleEntries();
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<V> values() {
        expungeStaleEntries();
        throw new UnsupportedOperationException();
    }

}
