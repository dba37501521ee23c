/*
 * Wraps a ConcurrentHashMap so that null values can be stored: a private sentinel replaces null on
 * the way in and is turned back into null on the way out. The try methods report success as a
 * boolean and pass the value back through a Holder.
 */
package fm.liveswitch;

import java.util.concurrent.ConcurrentHashMap;

public class ManagedConcurrentDictionary<K, V> {
    private final ConcurrentHashMap<K, Object> map = new ConcurrentHashMap<K, Object>();
    /**
     * ConcurrentHashMap rejects null values, so this object stands for a stored null; being
     * private, no caller value can equal it.
     */
    private static final Object NULL = new Object();

    private static Object wrap(Object v) {
        return v == null ? NULL : v;
    }

    private V unwrap(Object v) {
        return v == NULL ? null : (V) v;
    }

    public boolean tryGetValue(K key, Holder<V> value) {
        Object v = map.get(key);
        // A missing key and a stored null both set the holder to null; only the return value tells
        // them apart.
        value.setValue(v == null ? null : unwrap(v));
        return v != null;
    }

    public boolean tryAdd(K key, V value) {
        // putIfAbsent returns null only when no mapping existed, so an existing key, even one
        // mapped to null, gives false and keeps its value.
        return map.putIfAbsent(key, wrap(value)) == null;
    }

    public void addOrUpdate(K key, V value) {
        map.put(key, wrap(value));
    }

    public boolean tryRemove(K key) {
        return map.remove(key) != null;
    }

    public boolean tryRemove(K key, Holder<V> value) {
        Object v = map.remove(key);
        value.setValue(v == null ? null : unwrap(v));
        return v != null;
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public java.util.Set<K> getKeys() {
        // This is a live view of the map's keys, not a copy.
        return map.keySet();
    }

    public void clear() {
        map.clear();
    }
}
