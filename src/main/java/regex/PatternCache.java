/*
 * Compiles regular expressions on demand and keeps them in a size-bounded, access-ordered map.
 * Once the bound is exceeded, the map drops the least recently used pattern.
 */
package regex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PatternCache {
    private LruMap cache;

    public PatternCache(int size) {
        cache = new LruMap(size);
    }

    public Pattern getPattern(String key) {
        Pattern value = (Pattern) cache.get(key);
        // get and put lock separately, so two threads that miss on the same key may both compile
        // it. The later put then replaces the earlier one.
        if (value == null) {
            value = Pattern.compile(key);
            cache.put(key, value);
        }
        return value;
    }

    private static class LruMap {
        private int maxSize;
        private LinkedHashMap map;

        public LruMap(final int size) {
            this.maxSize = size;
            // Access order (true) moves each read entry to the end. The initial capacity avoids
            // rehashing below the bound; for size 100 it is 100*4/3+1 = 134.
            map = new LinkedHashMap(size * 4 / 3 + 1, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(final Map.Entry eldest) {
                    return size() > LruMap.this.maxSize;
                }
            };
        }

        public synchronized Object get(Object key) {
            return map.get(key);
        }

        public synchronized void put(Object key, Object value) {
            map.put(key, value);
        }
    }
}
