/*
 * Thin map helpers: getItem returns the same map, and set simply calls put.
 */
package fm.liveswitch;

import java.util.HashMap;

public class HashMapExtensions {
    public static <K, V> HashMap<K, V> getItem(HashMap<K, V> map) {
        return map;
    }

    public static <K, V> void set(HashMap<K, V> map, K key, V value) {
        map.put(key, value);
    }
}
