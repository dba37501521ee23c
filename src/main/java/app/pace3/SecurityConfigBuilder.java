/*
 * Collects an ASN1ObjectIdentifier list and an Integer-to-X9ECParameters map, then freezes them
 * into a SecurityConfig whose fields are final and whose collections are unmodifiable. It has no
 * required values and no single-assignment rule: build always succeeds, even when nothing was
 * added, and both add methods may run any number of times, before or after build. Each build
 * creates a SecurityConfigImpl that copies the builder's collections through copyList and copyMap,
 * so the result does not change when the builder does.
 */
package app.pace3;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.X9ECParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

public final class SecurityConfigBuilder {
   /**
    * Insertion-ordered; addPaceIdCurveMap keeps it to non-null Integer keys and non-null
    * X9ECParameters values.
    */
   private Map paceIdCurveMap = new LinkedHashMap();
   private List validPaceOids = new ArrayList();

   /**
    * Returns the live, mutable map rather than a copy; SecurityConfigImpl reads it once, in its
    * constructor.
    */
   Map getPaceIdCurveMap() {
      return this.paceIdCurveMap;
   }

   List getValidPaceOids() {
      return this.validPaceOids;
   }

   static List copyList(boolean nullAware, List list) {
      return unmodifiableList(nullAware, list);
   }

   static Map copyMap(boolean nullAware, boolean old, Map map) {
      return unmodifiableMap(nullAware, old, map);
   }

   /**
    * Size 0 gives the empty list, size 1 a singleton, larger sizes an unmodifiable wrapper over a
    * new ArrayList copy when nullAware is set, or over the caller's own trimmed list otherwise.
    */
   private static List unmodifiableList(boolean nullAware, List list) {
      switch (list.size()) {
         case 0:
            return Collections.emptyList();
         case 1:
            return Collections.singletonList(list.get(0));
         default:
            if (nullAware) {
               return Collections.unmodifiableList(new ArrayList(list));
            } else {
               if (list instanceof ArrayList) {
                  ((ArrayList)list).trimToSize();
               }

               return Collections.unmodifiableList(list);
            }
      }
   }

   /**
    * old drops entries with a null key or value, nullAware throws on them, and with neither flag
    * entries are copied as they are; for example, with old set {1=a, 2=null} becomes {1=a}.
    */
   private static Map unmodifiableMap(boolean nullAware, boolean old, Map map) {
      switch (map.size()) {
         case 0:
            return Collections.emptyMap();
         case 1:
            Entry<?, ?> entry = (Entry)map.entrySet().iterator().next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            if (nullAware) {
               Objects.requireNonNull(key, "key");
               Objects.requireNonNull(value, "value");
            }

            if (old && (key == null || value == null)) {
               return Collections.emptyMap();
            }

            return Collections.singletonMap(key, value);
         default:
            Map<Object, Object> newMap = new LinkedHashMap(map.size());
            if (!old && !nullAware) {
               newMap.putAll(map);
            } else {
               Iterator iterator = map.entrySet().iterator();

               while(iterator.hasNext()) {
                  Entry<?, ?> current = (Entry)iterator.next();
                  Object k = current.getKey();
                  Object v = current.getValue();
                  if (old) {
                     if (k != null && v != null) {
                        newMap.put(k, v);
                     }
                  } else {
                     if (nullAware) {
                        Objects.requireNonNull(k, "key");
                        Objects.requireNonNull(v, "value");
                     }

                     newMap.put(k, v);
                  }
               }
            }

            return Collections.unmodifiableMap(newMap);
      }
   }

   /**
    * Appends in order with duplicates kept; a null element throws NullPointerException and another
    * type throws ClassCastException, after earlier elements were already added.
    */
   public final SecurityConfigBuilder addValidPaceOids(Iterable validPaceOids) {
      Iterator iterator = validPaceOids.iterator();

      while(iterator.hasNext()) {
         ASN1ObjectIdentifier element = (ASN1ObjectIdentifier)iterator.next();
         this.validPaceOids.add(Objects.requireNonNull(element, "validPACEOids element"));
      }

      return this;
   }

   /**
    * Each call yields a new, independent snapshot, so one builder can produce several configs as
    * it grows.
    */
   public SecurityConfig build() {
      return new SecurityConfigBuilder.SecurityConfigImpl(this);
   }

   /**
    * A repeated key takes the new value but keeps its first position; null keys or values throw
    * NullPointerException, leaving entries stored before the failure.
    */
   public final SecurityConfigBuilder addPaceIdCurveMap(Map pACEIdCurveMap) {
      Iterator iterator = pACEIdCurveMap.entrySet().iterator();

      while(iterator.hasNext()) {
         Entry<Integer, X9ECParameters> e = (Entry)iterator.next();
         Integer key = (Integer)e.getKey();
         X9ECParameters value = (X9ECParameters)e.getValue();
         Objects.requireNonNull(key, "pACEIdCurveMap key");
         Objects.requireNonNull(value, "pACEIdCurveMap value");
         this.paceIdCurveMap.put(key, value);
      }

      return this;
   }

   private static final class SecurityConfigImpl implements SecurityConfig {
      private final Map paceIdCurveMap;
      private final List validPaceOids;

      private SecurityConfigImpl(SecurityConfigBuilder builder) {
         // The map is copied with both flags false and the list with nullAware true, so neither
         // result shares storage with the builder.
         this.paceIdCurveMap = SecurityConfigBuilder.copyMap(false, false, builder.getPaceIdCurveMap());
         this.validPaceOids = SecurityConfigBuilder.copyList(true, builder.getValidPaceOids());
      }

      private boolean sameContent(SecurityConfigBuilder.SecurityConfigImpl other) {
         return this.paceIdCurveMap.equals(other.paceIdCurveMap) && this.validPaceOids.equals(other.validPaceOids);
      }

      @Override
      public Map getPaceIdCurveMap() {
         return this.paceIdCurveMap;
      }

      @Override
      public List getValidPaceOids() {
         return this.validPaceOids;
      }

      @Override
      public boolean equals(Object another) {
         if (this == another) {
            return true;
         } else {
            // Only another SecurityConfigImpl can be equal; any other SecurityConfig with the same
            // content is not.
            return another instanceof SecurityConfigBuilder.SecurityConfigImpl && this.sameContent((SecurityConfigBuilder.SecurityConfigImpl)another);
         }
      }

      @Override
      public int hashCode() {
         // Computes h = 33 * (177573 + map hash) + list hash with int wrap-around. Example: for an
         // empty config the map hash is 0 and the list hash is 1, giving 177573 * 33 + 1 =
         // 5859910.
         int h = 177573;
         h += this.paceIdCurveMap.hashCode();
         h += (h << 5) + this.validPaceOids.hashCode();
         return h;
      }

      @Override
      public String toString() {
         // The labels pACEIdCurveMap and validPACEOids are spelled differently from the getter
         // names.
         return "SecurityConfig{pACEIdCurveMap=" + this.paceIdCurveMap + ", validPACEOids=" + this.validPaceOids + "}";
      }
   }
}
