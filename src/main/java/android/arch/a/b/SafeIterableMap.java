package android.arch.a.b;

/**
 * A map that keeps its entries in the order they were added, as a doubly linked list.
 */
public class SafeIterableMap<K, V> {

    private Entry<K, V> mStart;
    private Entry<K, V> mEnd;

    protected Entry<K, V> get(K k) {
        Entry<K, V> entry = mStart;
        while (entry != null && !entry.a.equals(k)) {
            entry = entry.c;
        }
        return entry;
    }

    /**
     * Appends a new entry after the last one.
     *
     * @return the new entry.
     */
    protected Entry<K, V> put(K key, V v) {
        Entry<K, V> entry = new Entry<>(key, v);
        if (mEnd == null) {
            mStart = entry;
        } else {
            mEnd.c = entry;
            entry.d = mEnd;
        }
        mEnd = entry;
        return entry;
    }

    /**
     * @return the value already stored for the key, or null if the new value was added.
     */
    public V putIfAbsent(K key, V v) {
        Entry<K, V> entry = get(key);
        if (entry != null) {
            return entry.b;
        }
        put(key, v);
        return null;
    }

    /**
     * @return the removed value, or null if the key has no entry.
     */
    public V remove(K key) {
        Entry<K, V> toRemove = get(key);
        if (toRemove == null) {
            return null;
        }
        if (toRemove.d != null) {
            toRemove.d.c = toRemove.c;
        } else {
            mStart = toRemove.c;
        }
        if (toRemove.c != null) {
            toRemove.c.d = toRemove.d;
        } else {
            mEnd = toRemove.d;
        }
        toRemove.c = null;
        toRemove.d = null;
        return toRemove.b;
    }

    /**
     * An entry with its key (a), value (b), next entry (c) and previous entry (d).
     */
    static class Entry<K, V> implements java.util.Map.Entry<K, V> {
        final K a;
        final V b;
        Entry<K, V> c;
        Entry<K, V> d;

        Entry(K key, V value) {
            a = key;
            b = value;
        }

        @Override
        public K getKey() {
            return a;
        }

        @Override
        public V getValue() {
            return b;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry's value is fixed");
        }
    }
}
