package android.arch.core.internal;

import java.util.HashMap;

/**
 * {@link SafeIterableMap} with faster access to an existing {@link java.util.Map.Entry}.
 */
public class FastSafeIterableMap<K, V> extends SafeIterableMap<K, V> {

    /**
     * Indexes the entries the base map creates, so get() and contains() are hash lookups.
     */
    private HashMap<K, Entry<K, V>> mHashMap = new HashMap<>();

    @Override
    protected Entry<K, V> get(K k) {
        return mHashMap.get(k);
    }

    /**
     * Adds the {@code key} with the given value if no entry is present for it.
     *
     * @param key   the key.
     * @param v the value that is set to the {@code key} if the {@code key} is not
     *              associated with an entry in the map.
     * @return the value of an existing entry associated with the {@code key}, or {@code null}
     * if a new entry was added.
     */
    @Override
    public V putIfAbsent(K key, V v) {
        Entry<K, V> current = get(key);

        if (current != null) {
            return current.mValue;
        }

        // The base put creates the entry. It is stored here too so both structures hold the same
        // keys.
        mHashMap.put(key, put(key, v));
        return null;
    }

    @Override
    public V remove(K key) {
        V removed = super.remove(key);
        // Removed from both structures so they stay in step.
        mHashMap.remove(key);
        return removed;
    }

    /**
     * Checks whether the given key is associated with an {@link java.util.Map.Entry} in this map.
     *
     * @param key the key to check.
     * @return {@code true} if the key is associated with an entry in the map, {@code false}
     * otherwise.
     */
    public boolean contains(K key) {
        return mHashMap.containsKey(key);
    }

    /**
     * Returns null when the key has no entry.
     */
    public java.util.Map.Entry<K, V> ceil(K k) {
        if (contains(k)) {
            Entry<K, V> entry = mHashMap.get(k);
            return entry.mPrevious;
        }
        return null;
    }
}
