/*
 * Holds ten values, including a config, a card provider, an executor, a URL and four callbacks, as
 * an object whose fields are final and whose two collections are unmodifiable. A strict Builder
 * collects eight required values, each settable at most once and tracked as bits in initBits, plus
 * an additive ASN1ObjectIdentifier list and an additive Integer-to-X9ECParameters map. build
 * throws until every required value is set, then snapshots both collections through copyList and
 * copyMap, so the context and its Builder never share them. The context serves its values through
 * the PinAuthRequest getters, some under names other than the field's, and compares, hashes and
 * prints by all ten fields.
 */
package app.pace3;

import card.apdu.CardProvider;
import eid.client2.CardStatusCallback;
import eid.client2.ExtendedCertificateListener;
import eid.client2.ExtendedStatusListener;
import eid.client2.WorkflowListener;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.X9ECParameters;
import concurrent.executor.TaskExecutor;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

/**
 * The constructor is private, so instances come only from Builder.build, after each of the eight
 * setters has passed its null check; sameContent and hashCode rely on that and use every field
 * without null guards.
 */
public final class PinAuthContext implements PinAuthRequest {
   private final ConfigDefaults config;
   private final CardProvider cardProvider;
   private final TaskExecutor callbackHandler;
   private final CardStatusCallback cardStatusCallback;
   private final ExtendedStatusListener resultCallback;
   /**
    * Unmodifiable, with non-null ASN1ObjectIdentifier elements in the order added and duplicates
    * kept.
    */
   private final List validPaceOids;
   /**
    * Unmodifiable, with non-null Integer keys and X9ECParameters values in the order the keys were
    * first added.
    */
   private final Map curveMapPace;
   private final URL bribeTecURL;
   /**
    * Served by getWorkflowListener and printed by toString under the label authenticationCallback.
    */
   private final WorkflowListener authenticationCallback;
   /**
    * Served by getCertificateListener.
    */
   private final ExtendedCertificateListener passwordCallback;

   private PinAuthContext(ConfigDefaults config, CardProvider cardProvider, TaskExecutor callbackHandler, CardStatusCallback cardStatusCallback, ExtendedStatusListener resultCallback, List validPaceOids, Map curveMapPace, URL bribeTecURL, WorkflowListener authenticationCallback, ExtendedCertificateListener passwordCallback) {
      this.config = config;
      this.cardProvider = cardProvider;
      this.callbackHandler = callbackHandler;
      this.cardStatusCallback = cardStatusCallback;
      this.resultCallback = resultCallback;
      this.validPaceOids = validPaceOids;
      this.curveMapPace = curveMapPace;
      this.bribeTecURL = bribeTecURL;
      this.authenticationCallback = authenticationCallback;
      this.passwordCallback = passwordCallback;
   }

   /**
    * build passes nullAware true, which gives a list that does not share storage with the
    * Builder's list.
    */
   static List copyList(boolean nullAware, List list) {
      return unmodifiableList(nullAware, list);
   }

   /**
    * build passes false for both flags, so entries are copied unchanged into a new map.
    */
   static Map copyMap(boolean nullAware, boolean old, Map map) {
      return unmodifiableMap(nullAware, old, map);
   }

   public static Builder builder() {
      return new Builder();
   }

   /**
    * Size 0 yields the empty list and size 1 a singleton holding that element; larger lists are
    * wrapped, as a fresh ArrayList copy when nullAware is set, or otherwise as the caller's own
    * list trimmed in place, whose later changes then show through.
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
    * The flags choose how null keys and values are handled: old skips them, nullAware throws
    * NullPointerException, and neither keeps them. Example with old set: {1=a, 2=null, 3=c}
    * becomes {1=a, 3=c}, and a single entry {7=null} becomes an empty map.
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

            // A single entry with a null part survives when old is false, since singletonMap
            // accepts null keys and values.
            if (old && (key == null || value == null)) {
               return Collections.emptyMap();
            }

            return Collections.singletonMap(key, value);
         default:
            // The wrapped map is always this new LinkedHashMap, never the caller's, and it keeps
            // the source's iteration order.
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
    * Checks all ten fields with equals in declaration order and stops at the first difference;
    * maps compare by entries regardless of order, lists by element order.
    */
   private boolean sameContent(PinAuthContext other) {
      return this.config.equals(other.config) && this.cardProvider.equals(other.cardProvider) && this.callbackHandler.equals(other.callbackHandler) && this.cardStatusCallback.equals(other.cardStatusCallback) && this.resultCallback.equals(other.resultCallback) && this.validPaceOids.equals(other.validPaceOids) && this.curveMapPace.equals(other.curveMapPace) && this.bribeTecURL.equals(other.bribeTecURL) && this.authenticationCallback.equals(other.authenticationCallback) && this.passwordCallback.equals(other.passwordCallback);
   }

   /**
    * Returns the bribeTecURL given to the builder.
    */
   @Override
   public URL getUrl() {
      return this.bribeTecURL;
   }

   @Override
   public List getValidPaceOids() {
      return this.validPaceOids;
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
         // The class is final, so instanceof matches PinAuthContext alone and equality stays
         // symmetric.
         return another instanceof PinAuthContext && this.sameContent((PinAuthContext)another);
      }
   }

   @Override
   public WorkflowListener getWorkflowListener() {
      return this.authenticationCallback;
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
      // Every step after the first is h = 33 * h + field hash, written as h += (h << 5) + x, with
      // int overflow wrapping. Example: with a config hash of 0 and a cardProvider hash of 10, h
      // goes 177573, then 177573 * 33 + 10 = 5859919. Field order matches sameContent, so equal
      // contexts hash alike.
      int h = 177573;
      h += this.config.hashCode();
      h += (h << 5) + this.cardProvider.hashCode();
      h += (h << 5) + this.callbackHandler.hashCode();
      h += (h << 5) + this.cardStatusCallback.hashCode();
      h += (h << 5) + this.resultCallback.hashCode();
      h += (h << 5) + this.validPaceOids.hashCode();
      h += (h << 5) + this.curveMapPace.hashCode();
      h += (h << 5) + this.bribeTecURL.hashCode();
      h += (h << 5) + this.authenticationCallback.hashCode();
      h += (h << 5) + this.passwordCallback.hashCode();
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
   public ExtendedStatusListener getResultCallback() {
      return this.resultCallback;
   }

   @Override
   public String toString() {
      // Prints the labels validPACEOids and curveMapPACE, whose spelling differs from the fields,
      // and each callback through its own toString.
      return "PinAuthContext{config=" + this.config + ", cardProvider=" + this.cardProvider + ", callbackHandler=" + this.callbackHandler + ", cardStatusCallback=" + this.cardStatusCallback + ", resultCallback=" + this.resultCallback + ", validPACEOids=" + this.validPaceOids + ", curveMapPACE=" + this.curveMapPace + ", bribeTecURL=" + this.bribeTecURL + ", authenticationCallback=" + this.authenticationCallback + ", passwordCallback=" + this.passwordCallback + "}";
   }

   /**
    * Strict builder: every setter succeeds at most once, and build fails until all eight are set.
    * The add methods may be called repeatedly or not at all. Bits in initBits: config 1,
    * cardProvider 2, callbackHandler 4, cardStatusCallback 8, resultCallback 16, bribeTecURL 32,
    * authenticationCallback 64, passwordCallback 128. 255 has all eight set. passwordCallback uses
    * a different bit here than in ChangeTransportPinContext.Builder, so masks cannot be copied
    * between the two.
    */
   public static final class Builder {
      // one bit per required attribute that is still unset
      private long initBits = 255L;
      private ConfigDefaults config;
      private CardProvider cardProvider;
      private TaskExecutor callbackHandler;
      private CardStatusCallback cardStatusCallback;
      private ExtendedStatusListener resultCallback;
      private final List validPaceOids = new ArrayList();
      private final Map curveMapPace = new LinkedHashMap();
      private URL bribeTecURL;
      private WorkflowListener authenticationCallback;
      private ExtendedCertificateListener passwordCallback;

      private Builder() {
      }

      /**
       * Appends in iteration order and keeps duplicates; a non-ASN1ObjectIdentifier element throws
       * ClassCastException and a null one throws NullPointerException, with elements appended
       * before the failure left in the Builder.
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
       * A second successful call is impossible: once bit 64 is cleared, checkNotIsSet throws
       * IllegalStateException.
       */
      public final Builder setAuthenticationCallback(WorkflowListener authenticationCallback) {
         checkNotIsSet(this.isAuthenticationCallbackUnset(), "authenticationCallback");
         this.authenticationCallback = Objects.requireNonNull(authenticationCallback, "authenticationCallback");
         // -65 is ~64, so only the authenticationCallback bit is cleared.
         this.initBits &= -65L;
         return this;
      }

      /**
       * Can be called repeatedly once all eight values are set; each result snapshots the
       * collections as they are then, so later adds reach only later contexts.
       */
      public PinAuthContext build() {
         this.checkRequiredAttributes();
         // Only the two collections are copied; the other eight values are passed on unchanged.
         return new PinAuthContext(this.config, this.cardProvider, this.callbackHandler, this.cardStatusCallback, this.resultCallback, PinAuthContext.copyList(true, this.validPaceOids), PinAuthContext.copyMap(false, false, this.curveMapPace), this.bribeTecURL, this.authenticationCallback, this.passwordCallback);
      }

      public final Builder setCallbackHandler(TaskExecutor callbackHandler) {
         // The already-set check comes before the null check, and the bit is cleared last, so
         // passing null throws without marking the attribute set and the call can be retried.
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

      public final Builder setPasswordCallback(ExtendedCertificateListener passwordCallback) {
         checkNotIsSet(this.isPasswordCallbackUnset(), "passwordCallback");
         this.passwordCallback = Objects.requireNonNull(passwordCallback, "passwordCallback");
         // -129 is ~128, so only the passwordCallback bit is cleared.
         this.initBits &= -129L;
         return this;
      }

      /**
       * Puts entries one at a time; a repeated key takes the new value and keeps its first
       * position. A key that is not an Integer or a value that is not X9ECParameters throws
       * ClassCastException, and a null key or value throws NullPointerException, leaving earlier
       * entries stored.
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

      public final Builder setResultCallback(ExtendedStatusListener resultCallback) {
         checkNotIsSet(this.isResultCallbackUnset(), "resultCallback");
         this.resultCallback = Objects.requireNonNull(resultCallback, "resultCallback");
         // -17 is ~16, so only the resultCallback bit is cleared.
         this.initBits &= -17L;
         return this;
      }

      public final Builder setBribeTecURL(URL bribeTecURL) {
         // As in the other setters, a null URL throws before bit 32 is cleared, so setBribeTecURL
         // can still be called afterwards.
         checkNotIsSet(this.isBribeTecURLUnset(), "bribeTecURL");
         this.bribeTecURL = Objects.requireNonNull(bribeTecURL, "bribeTecURL");
         // -33 is ~32, so only the bribeTecURL bit is cleared.
         this.initBits &= -33L;
         return this;
      }

      /**
       * Receives the isXUnset result; false means that attribute's bit was already cleared by an
       * earlier successful set.
       */
      private static void checkNotIsSet(boolean isUnset, String name) {
         if (!isUnset) {
            throw new IllegalStateException("Builder of PinAuthContext is strict, attribute is already set: " + name);
         }
      }

      private void checkRequiredAttributes() {
         // A fresh Builder still has 255 and lists all eight names; initBits 72 (8 + 64) lists
         // [cardStatusCallback, authenticationCallback].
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

      private boolean isBribeTecURLUnset() {
         return (this.initBits & 32L) != 0L;
      }

      private boolean isAuthenticationCallbackUnset() {
         return (this.initBits & 64L) != 0L;
      }

      private boolean isPasswordCallbackUnset() {
         return (this.initBits & 128L) != 0L;
      }

      /**
       * Names are listed in bit order. For example, "[bribeTecURL, passwordCallback]" means only
       * those two are missing.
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

         if (this.isBribeTecURLUnset()) {
            attributes.add("bribeTecURL");
         }

         if (this.isAuthenticationCallbackUnset()) {
            attributes.add("authenticationCallback");
         }

         if (this.isPasswordCallbackUnset()) {
            attributes.add("passwordCallback");
         }

         return "Cannot build PinAuthContext, some of required attributes are not set " + attributes;
      }
   }
}
