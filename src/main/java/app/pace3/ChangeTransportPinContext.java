/*
 * Holds nine values, including a config, a card provider, an executor and four callbacks, as an
 * object whose fields are final and whose two collections are unmodifiable. A strict Builder
 * collects seven required values, each settable at most once and tracked as bits in initBits, plus
 * an additive list of ASN1ObjectIdentifier and an additive Integer-to-X9ECParameters map. build
 * refuses to run until every required bit is cleared, then snapshots both collections through
 * copyList and copyMap, so the context never shares them with the Builder. The context serves its
 * values through the ExtendedPinSettings getters and compares, hashes and prints by all nine
 * fields.
 */
package app.pace3;

import card.apdu.CardProvider;
import eid.client2.CardStatusCallback;
import eid.client2.CertificateConsumer;
import eid.client2.ExtendedCertificateListener;
import eid.client2.StatusListener;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.X9ECParameters;
import concurrent.executor.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

/**
 * The constructor is private, so instances come only from Builder.build, after every setter has
 * passed its null check; sameContent and hashCode therefore call methods on every field without
 * null guards.
 */
public final class ChangeTransportPinContext implements ExtendedPinSettings {
   private final ConfigDefaults config;
   private final CardProvider cardProvider;
   private final TaskExecutor callbackHandler;
   private final CardStatusCallback cardStatusCallback;
   private final StatusListener resultCallback;
   /**
    * Unmodifiable, holding ASN1ObjectIdentifier elements that are never null, in the order they
    * were added, with duplicates kept.
    */
   private final List validPaceOids;
   /**
    * Unmodifiable, with Integer keys and X9ECParameters values, none null, iterating in the order
    * the keys were first added to the Builder.
    */
   private final Map curveMapPace;
   /**
    * Served by getCertificateListener, and printed by toString under the label passwordCallback.
    */
   private final ExtendedCertificateListener passwordCallback;
   private final CertificateConsumer newPinCallback;

   private ChangeTransportPinContext(ConfigDefaults config, CardProvider cardProvider, TaskExecutor callbackHandler, CardStatusCallback cardStatusCallback, StatusListener resultCallback, List validPaceOids, Map curveMapPace, ExtendedCertificateListener passwordCallback, CertificateConsumer newPinCallback) {
      this.config = config;
      this.cardProvider = cardProvider;
      this.callbackHandler = callbackHandler;
      this.cardStatusCallback = cardStatusCallback;
      this.resultCallback = resultCallback;
      this.validPaceOids = validPaceOids;
      this.curveMapPace = curveMapPace;
      this.passwordCallback = passwordCallback;
      this.newPinCallback = newPinCallback;
   }

   /**
    * build calls this with nullAware true, which for two or more elements wraps a fresh ArrayList
    * copy, so the result is independent of the Builder's list.
    */
   static List copyList(boolean nullAware, List list) {
      return unmodifiableList(nullAware, list);
   }

   /**
    * build calls this with both flags false, so entries are copied as they are and neither the
    * null check nor the null filter in unmodifiableMap runs.
    */
   static Map copyMap(boolean nullAware, boolean old, Map map) {
      return unmodifiableMap(nullAware, old, map);
   }

   public static Builder builder() {
      return new Builder();
   }

   /**
    * Picks an immutable form by size: 0 gives the empty list, 1 a singleton holding that element,
    * more an unmodifiable wrapper. With nullAware the wrapper holds a new ArrayList copy; without
    * it the caller's own list is trimmed in place and wrapped, so later changes to that list show
    * through the result.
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
    * With old set, entries whose key or value is null are dropped; with nullAware set, they throw
    * NullPointerException; with neither, entries are copied as they are. Example with old set:
    * {5=null} gives an empty map, and {1=a, 2=null, 3=c} gives {1=a, 3=c}.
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

            // When both flags are false, the singleton below may hold a null key or value; only
            // old turns such an entry into an empty map.
            if (old && (key == null || value == null)) {
               return Collections.emptyMap();
            }

            return Collections.singletonMap(key, value);
         default:
            // A LinkedHashMap keeps the source's iteration order in the copy, and the copy is what
            // gets wrapped, so the result never shares the caller's map.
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
    * Compares all nine fields with equals in declaration order and stops at the first mismatch.
    * Lists compare element by element in order, while maps compare by entries, so two maps with
    * the same entries added in a different order still count as equal.
    */
   private boolean sameContent(ChangeTransportPinContext other) {
      return this.config.equals(other.config) && this.cardProvider.equals(other.cardProvider) && this.callbackHandler.equals(other.callbackHandler) && this.cardStatusCallback.equals(other.cardStatusCallback) && this.resultCallback.equals(other.resultCallback) && this.validPaceOids.equals(other.validPaceOids) && this.curveMapPace.equals(other.curveMapPace) && this.passwordCallback.equals(other.passwordCallback) && this.newPinCallback.equals(other.newPinCallback);
   }

   @Override
   public List getValidPaceOids() {
      return this.validPaceOids;
   }

   @Override
   public StatusListener getResultCallback() {
      return this.resultCallback;
   }

   @Override
   public CertificateConsumer getNewPinCallback() {
      return this.newPinCallback;
   }

   @Override
   public Map getCurveMapPace() {
      return this.curveMapPace;
   }

   @Override
   public boolean equals(Object another) {
      if (this == another) {
         return true;
      } else {
         // instanceof on a final class accepts only ChangeTransportPinContext itself, keeping
         // equals symmetric.
         return another instanceof ChangeTransportPinContext && this.sameContent((ChangeTransportPinContext)another);
      }
   }

   @Override
   public CardProvider getCardProvider() {
      return this.cardProvider;
   }

   @Override
   public TaskExecutor getCallbackHandler() {
      return this.callbackHandler;
   }

   @Override
   public int hashCode() {
      // Each later step computes h = 33 * h + field hash, because h += (h << 5) + x adds 32h + x
      // to h; int overflow wraps silently. Example: with a config hash of 0, h stays 177573 and
      // the next step gives 177573 * 33 + cardProvider hash = 5859909 + that hash. Fields run in
      // the same order as sameContent, so equal contexts get equal hashes.
      int h = 177573;
      h += this.config.hashCode();
      h += (h << 5) + this.cardProvider.hashCode();
      h += (h << 5) + this.callbackHandler.hashCode();
      h += (h << 5) + this.cardStatusCallback.hashCode();
      h += (h << 5) + this.resultCallback.hashCode();
      h += (h << 5) + this.validPaceOids.hashCode();
      h += (h << 5) + this.curveMapPace.hashCode();
      h += (h << 5) + this.passwordCallback.hashCode();
      h += (h << 5) + this.newPinCallback.hashCode();
      return h;
   }

   @Override
   public CardStatusCallback getCardStatusCallback() {
      return this.cardStatusCallback;
   }

   @Override
   public ConfigDefaults getConfig() {
      return this.config;
   }

   @Override
   public ExtendedCertificateListener getCertificateListener() {
      return this.passwordCallback;
   }

   @Override
   public String toString() {
      // The labels validPACEOids and curveMapPACE are spelled differently from the fields and
      // getters; every callback is printed through its own toString.
      return "ChangeTransportPinContext{config=" + this.config + ", cardProvider=" + this.cardProvider + ", callbackHandler=" + this.callbackHandler + ", cardStatusCallback=" + this.cardStatusCallback + ", resultCallback=" + this.resultCallback + ", validPACEOids=" + this.validPaceOids + ", curveMapPACE=" + this.curveMapPace + ", passwordCallback=" + this.passwordCallback + ", newPinCallback=" + this.newPinCallback + "}";
   }

   /**
    * Strict: each setter succeeds at most once, and build fails until all seven required values
    * are set, while the two add methods may be called any number of times. Bits: config 1,
    * cardProvider 2, callbackHandler 4, cardStatusCallback 8, resultCallback 16, passwordCallback
    * 32, newPinCallback 64; 127 has all seven.
    */
   public static final class Builder {
      // one bit per required attribute that is still unset
      private long initBits = 127L;
      private ConfigDefaults config;
      private CardProvider cardProvider;
      private TaskExecutor callbackHandler;
      private CardStatusCallback cardStatusCallback;
      private StatusListener resultCallback;
      private final List validPaceOids = new ArrayList();
      private final Map curveMapPace = new LinkedHashMap();
      private ExtendedCertificateListener passwordCallback;
      private CertificateConsumer newPinCallback;

      private Builder() {
      }

      /**
       * Appends in iteration order and keeps duplicates. Each element is cast to
       * ASN1ObjectIdentifier, so an element of another type throws ClassCastException and a null
       * one throws NullPointerException; elements appended before the failing one stay in the
       * Builder.
       */
      public final Builder addValidPaceOids(Iterable validPaceOids) {
         Iterator iterator = validPaceOids.iterator();

         while(iterator.hasNext()) {
            ASN1ObjectIdentifier element = (ASN1ObjectIdentifier)iterator.next();
            this.validPaceOids.add(Objects.requireNonNull(element, "validPACEOids element"));
         }

         return this;
      }

      /**
       * May be called again after a success; each call snapshots the collections as they are at
       * that moment, so adds made afterwards reach only later contexts.
       */
      public ChangeTransportPinContext build() {
         this.checkRequiredAttributes();
         // The seven single values are passed on as they are; only the two collections are copied.
         return new ChangeTransportPinContext(this.config, this.cardProvider, this.callbackHandler, this.cardStatusCallback, this.resultCallback, ChangeTransportPinContext.copyList(true, this.validPaceOids), ChangeTransportPinContext.copyMap(false, false, this.curveMapPace), this.passwordCallback, this.newPinCallback);
      }

      public final Builder setCallbackHandler(TaskExecutor callbackHandler) {
         // Order matters: the already-set check runs first, then the null check, and the bit is
         // cleared only after both pass, so a null argument leaves the attribute unset and the
         // setter can be called again.
         checkNotIsSet(this.isCallbackHandlerUnset(), "callbackHandler");
         this.callbackHandler = Objects.requireNonNull(callbackHandler, "callbackHandler");
         // -5 is ~4, so only the callbackHandler bit is cleared.
         this.initBits &= -5L;
         return this;
      }

      public final Builder setCardProvider(CardProvider cardProvider) {
         checkNotIsSet(this.isCardProviderUnset(), "cardProvider");
         this.cardProvider = Objects.requireNonNull(cardProvider, "cardProvider");
         // -3 is ~2, so only the cardProvider bit is cleared.
         this.initBits &= -3L;
         return this;
      }

      public final Builder setCardStatusCallback(CardStatusCallback cardStatusCallback) {
         checkNotIsSet(this.isCardStatusCallbackUnset(), "cardStatusCallback");
         this.cardStatusCallback = Objects.requireNonNull(cardStatusCallback, "cardStatusCallback");
         // -9 is ~8, so only the cardStatusCallback bit is cleared.
         this.initBits &= -9L;
         return this;
      }

      public final Builder setConfig(ConfigDefaults config) {
         checkNotIsSet(this.isConfigUnset(), "config");
         this.config = Objects.requireNonNull(config, "config");
         // -2 is ~1, so only the config bit is cleared.
         this.initBits &= -2L;
         return this;
      }

      public final Builder setNewPinCallback(CertificateConsumer newPinCallback) {
         checkNotIsSet(this.isNewPinCallbackUnset(), "newPinCallback");
         this.newPinCallback = Objects.requireNonNull(newPinCallback, "newPinCallback");
         // -65 is ~64, so only the newPinCallback bit is cleared.
         this.initBits &= -65L;
         return this;
      }

      public final Builder setPasswordCallback(ExtendedCertificateListener passwordCallback) {
         checkNotIsSet(this.isPasswordCallbackUnset(), "passwordCallback");
         this.passwordCallback = Objects.requireNonNull(passwordCallback, "passwordCallback");
         // -33 is ~32, so only the passwordCallback bit is cleared; in PinAuthContext.Builder the
         // bit 32 stands for a different attribute.
         this.initBits &= -33L;
         return this;
      }

      /**
       * Copies entries one by one; a key already present takes the new value but keeps its first
       * position. Keys must be Integer and values X9ECParameters or the cast throws
       * ClassCastException, and a null key or value throws NullPointerException, with entries
       * stored before the failing one kept.
       */
      public final Builder addCurveMapPace(Map curveMapPace) {
         Iterator iterator = curveMapPace.entrySet().iterator();

         while(iterator.hasNext()) {
            Entry<Integer, X9ECParameters> e = (Entry)iterator.next();
            Integer key = (Integer)e.getKey();
            X9ECParameters value = (X9ECParameters)e.getValue();
            Objects.requireNonNull(key, "curveMapPACE key");
            Objects.requireNonNull(value, "curveMapPACE value");
            this.curveMapPace.put(key, value);
         }

         return this;
      }

      public final Builder setResultCallback(StatusListener resultCallback) {
         checkNotIsSet(this.isResultCallbackUnset(), "resultCallback");
         this.resultCallback = Objects.requireNonNull(resultCallback, "resultCallback");
         // -17 is ~16, so only the resultCallback bit is cleared.
         this.initBits &= -17L;
         return this;
      }

      /**
       * isUnset comes from the matching isXUnset check; false means an earlier call already set
       * the attribute and cleared its bit.
       */
      private static void checkNotIsSet(boolean isUnset, String name) {
         if (!isUnset) {
            throw new IllegalStateException("Builder of ChangeTransportPinContext is strict, attribute is already set: " + name);
         }
      }

      private void checkRequiredAttributes() {
         // Any bit still set names a missing attribute; for example, initBits 96 (32 + 64) reports
         // [passwordCallback, newPinCallback].
         if (this.initBits != 0L) {
            throw new IllegalStateException(this.formatRequiredAttributesMessage());
         }
      }

      private boolean isConfigUnset() {
         return (this.initBits & 1L) != 0L;
      }

      private boolean isCardProviderUnset() {
         return (this.initBits & 2L) != 0L;
      }

      private boolean isCallbackHandlerUnset() {
         return (this.initBits & 4L) != 0L;
      }

      private boolean isCardStatusCallbackUnset() {
         return (this.initBits & 8L) != 0L;
      }

      private boolean isResultCallbackUnset() {
         return (this.initBits & 16L) != 0L;
      }

      private boolean isPasswordCallbackUnset() {
         return (this.initBits & 32L) != 0L;
      }

      private boolean isNewPinCallbackUnset() {
         return (this.initBits & 64L) != 0L;
      }

      /**
       * Names are collected in bit order from config (1) to newPinCallback (64), and the list is
       * appended through its toString, such as [config, resultCallback].
       */
      private String formatRequiredAttributesMessage() {
         List<String> attributes = new ArrayList();
         if (this.isConfigUnset()) {
            attributes.add("config");
         }

         if (this.isCardProviderUnset()) {
            attributes.add("cardProvider");
         }

         if (this.isCallbackHandlerUnset()) {
            attributes.add("callbackHandler");
         }

         if (this.isCardStatusCallbackUnset()) {
            attributes.add("cardStatusCallback");
         }

         if (this.isResultCallbackUnset()) {
            attributes.add("resultCallback");
         }

         if (this.isPasswordCallbackUnset()) {
            attributes.add("passwordCallback");
         }

         if (this.isNewPinCallbackUnset()) {
            attributes.add("newPinCallback");
         }

         return "Cannot build ChangeTransportPinContext, some of required attributes are not set " + attributes;
      }
   }
}
