/*
 * Immutable holder of nine values: config, card provider, callback executor, card-status and
 * result listeners, password and new-PIN callbacks, a list of PACE object identifiers and a curve
 * map. Instances come only from ChangePinContextBuilder. The builder tracks seven required
 * attributes in a bit mask, rejects nulls and repeated sets, and at build time freezes both
 * collections through copyOidList and copyCurveMap. The built object is read through the
 * ChangePinSettings and ExtendedPinSettings getters. equals, hashCode and toString cover all nine
 * fields.
 */
package app.pace3;

import card.apdu.CardProvider;
import concurrent.executor.TaskExecutor;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.X9ECParameters;
import eid.client2.CardStatusCallback;
import eid.client2.CertificateConsumer;
import eid.client2.ExtendedCertificateListener;
import eid.client2.StatusListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ChangePinContext implements ExtendedPinSettings
{
    public static ChangePinContextBuilder builder() { return new ChangePinContextBuilder(); }

    private final ConfigDefaults config;
    private final CardProvider cardProvider;
    private final TaskExecutor callbackHandler;
    private final CardStatusCallback cardStatusCallback;
    private final StatusListener resultCallback;
    /**
     * Holds an unmodifiable copy made at build time, so later changes to the builder's list do not
     * reach it.
     */
    private final List validPaceOids;
    /**
     * Keys are Integer and values are X9ECParameters, as enforced by putCurveMapPace. The map is
     * unmodifiable and keeps the builder's insertion order.
     */
    private final Map curveMapPace;
    private final ExtendedCertificateListener passwordCallback;
    private final CertificateConsumer newPinCallback;

    /**
     * Private: the only caller is ChangePinContextBuilder.build, which has already checked that
     * every reference is non-null.
     */
    private ChangePinContext(ConfigDefaults config, CardProvider cardProvider, TaskExecutor callbackHandler,
                             CardStatusCallback cardStatusCallback, StatusListener resultCallback,
                             List validPaceOids, Map curveMapPace,
                             ExtendedCertificateListener passwordCallback,
                             CertificateConsumer newPinCallback) {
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

    @Override public List getValidPaceOids() {
        return this.validPaceOids;
    }
    @Override public StatusListener getResultCallback() {
        return this.resultCallback;
    }

    @Override public Map getCurveMapPace() {
        return this.curveMapPace;
    }
    /**
     * Serves the password callback under the CertificateListenerProvider accessor name.
     */
    @Override public ExtendedCertificateListener getCertificateListener() {
        return this.passwordCallback;
    }
    /**
     * Implements the extra getter declared by ExtendedPinSettings.
     */
    public CertificateConsumer getNewPinCallback() {
        return this.newPinCallback;
    }
    @Override public CardProvider getCardProvider() {
        return this.cardProvider;
    }
    @Override public TaskExecutor getCallbackHandler() {
        return this.callbackHandler;
    }
    @Override public CardStatusCallback getCardStatusCallback() {
        return this.cardStatusCallback;
    }
    @Override public ConfigDefaults getConfig() {
        return this.config;
    }

    /**
     * Turns a list into an unmodifiable one. Empty and one-element lists get the compact
     * Collections forms. For larger lists, validate=true makes an independent copy. validate=false
     * wraps the given list itself, after trimming its capacity when it is an ArrayList. build
     * always passes true.
     */
    static List copyOidList(boolean validate, List oidList) {
        //Fast path for common cases
        switch (oidList.size()) {
            case 0: return Collections.emptyList();
            // The one element is taken as it is, with no null check. The builder has already
            // rejected null elements.
            case 1: return Collections.singletonList(oidList.get(0));
            default: // continue below to handle the general case
        }

        // The copy means later changes to the source list cannot show through the returned view.
        if (validate) return Collections.unmodifiableList(new ArrayList<>(oidList));

        List<ASN1ObjectIdentifier> typedList = (List<ASN1ObjectIdentifier>) oidList;
        if (oidList instanceof ArrayList)
            ((ArrayList) typedList).trimToSize();

        return Collections.unmodifiableList(typedList);
    }

    /**
     * Turns a map into an unmodifiable one with the same iteration order. requireValidation makes
     * null keys or values throw NullPointerException. dropNulls silently skips entries that have a
     * null key or value. With both flags false, every entry is copied as it is. build passes
     * false, false, so it takes the plain putAll path.
     */
    static Map copyCurveMap(boolean requireValidation, boolean dropNulls, Map curveMap) {
        //Fast path for common cases
        switch (curveMap.size()) {
            case 0: return Collections.emptyMap();
            case 1:
                Map.Entry<?, ?> entry = ((Map<?, ?>) curveMap).entrySet().iterator().next();
                Object key = entry.getKey();
                Object value = entry.getValue();
                // In the one-entry case, validation runs before the drop check, so with both flags
                // set a null entry throws instead of being dropped.
                if (requireValidation) {
                    Objects.requireNonNull(key, "key");
                    Objects.requireNonNull(value, "value");
                }
                if (dropNulls && (key == null || value == null)) return Collections.emptyMap();
                return Collections.singletonMap(key, value);
            default: // continue below to handle the general case
        }

        // A LinkedHashMap keeps the source's iteration order. Sizing it to the source avoids
        // rehashing while it is filled.
        Map<Object, Object> linkedHashMap = new LinkedHashMap<>(curveMap.size());
        if (dropNulls || requireValidation) {
            for (Map.Entry<?, ?> entry: ((Map<?, ?>) curveMap).entrySet()) {
                Object key = entry.getKey();
                Object value = entry.getValue();

                // In the loop, dropNulls wins: once it is set, entries with nulls are skipped and
                // never validated.
                if (dropNulls) {
                    if (key == null || value == null) continue;
                } else if (requireValidation) {
                    Objects.requireNonNull(key, "key");
                    Objects.requireNonNull(value, "value");
                }

                linkedHashMap.put(key, value);
            }
        } else {
            linkedHashMap.putAll((Map<?, ?>) curveMap);
        }
        return Collections.unmodifiableMap(linkedHashMap);


    }

    /**
     * Field-by-field comparison. Calling equals on this side's fields cannot hit null, because the
     * builder requires every attribute.
     */
    private boolean isEqualTo(ChangePinContext another) {
        return config.equals(another.config) &&
                cardProvider.equals(another.cardProvider) &&
                callbackHandler.equals(another.callbackHandler) &&
                cardStatusCallback.equals(another.cardStatusCallback) &&
                resultCallback.equals(another.resultCallback) &&
                validPaceOids.equals(another.validPaceOids) &&
                curveMapPace.equals(another.curveMapPace) &&
                passwordCallback.equals(another.passwordCallback) &&
                newPinCallback.equals(another.newPinCallback);
    }

    @Override public boolean equals(Object another) {
        if (this == another) return true;
        return another instanceof ChangePinContext &&
                isEqualTo((ChangePinContext) another);
    }

    /**
     * Each step computes h = h * 33 + fieldHash, starting from 5381. For example, after the first
     * step h is 5381 * 33 + config.hashCode(), which is 177573 plus that hash. Integer overflow
     * simply wraps.
     */
    @Override public int hashCode() {
        int h = 5381;
        h += (h << 5) + config.hashCode();
        h += (h << 5) + cardProvider.hashCode();
        h += (h << 5) + callbackHandler.hashCode();
        h += (h << 5) + cardStatusCallback.hashCode();
        h += (h << 5) + resultCallback.hashCode();
        h += (h << 5) + validPaceOids.hashCode();
        h += (h << 5) + curveMapPace.hashCode();
        h += (h << 5) + passwordCallback.hashCode();
        h += (h << 5) + newPinCallback.hashCode();
        return h;
    }

    @Override public String toString() {
        return (new StringBuilder(397)).append("ChangePinContext{").
                append("config=").
                append(config)
        .append(", ").append("cardProvider=").append(cardProvider)
        .append(", ").append("callbackHandler=").append(callbackHandler)
        .append(", ").append("cardStatusCallback=").append(cardStatusCallback)
        .append(", ").append("resultCallback=").append(resultCallback)
        .append(", ").append("validPACEOids=").append(validPaceOids)
        .append(", ").append("curveMapPACE=").append(curveMapPace)
        .append(", ").append("passwordCallback=").append(passwordCallback)
        .append(", ").append("newPinCallback=").append(newPinCallback)
        .append("}").toString();
    }

    /**
     * Strict one-shot builder. Each of the seven single-valued attributes must be set exactly once
     * before build. The PACE identifier list and the curve map start empty and can be added to any
     * number of times.
     */
    public static final class ChangePinContextBuilder {
        private static final long INIT_BIT_CALLBACK_HANDLER = 4; /* 1 << 2 */
        private static final long INIT_BIT_CARD_PROVIDER = 2;    /* 1 << 1 */
        private static final long INIT_BIT_CARD_STATUS_CALLBACK = 8; /* 1 << 3 */
        private static final long INIT_BIT_CONFIG = 1;           /* 1 << 0 */
        private static final long INIT_BIT_NEW_PIN_CALLBACK = 64; /* 1 << 6 */
        private static final long INIT_BIT_PASSWORD_CALLBACK = 32; /* 1 << 5 */
        private static final long INIT_BIT_RESULT_CALLBACK = 16; /* 1 << 4 */
        /**
         * 127 is bits 0 through 6 all set, one bit per required attribute. A set bit means "still
         * missing". Each setter clears its bit, and build requires the mask to reach 0.
         */
        private long initBits = 127L;

        private ConfigDefaults config;
        private CardProvider cardProvider;
        private TaskExecutor callbackHandler;
        private CardStatusCallback cardStatusCallback;
        private StatusListener resultCallback;
        private ExtendedCertificateListener passwordCallback;
        private CertificateConsumer newPinCallback;

        /**
         * These accumulate across calls, and build copies them so the context does not share them.
         */
        private final List validPaceOids = new ArrayList();
        private final Map curveMapPace = new LinkedHashMap();


        private ChangePinContextBuilder() {
        }

        /**
         * Throws IllegalStateException listing every missing attribute when any required setter
         * was skipped. Otherwise the collections are snapshotted into immutable forms.
         */
        public ChangePinContext build() {
            checkAllSet();
            return new ChangePinContext(
                    this.config,
                    this.cardProvider,
                    this.callbackHandler,
                    this.cardStatusCallback,
                    this.resultCallback,
                    copyOidList(true, validPaceOids),
                    copyCurveMap(false, false, curveMapPace)
                    , this.passwordCallback,
                    this.newPinCallback
            );
        }

        /**
         * Elements are appended in iteration order and duplicates are kept. A null element throws
         * NullPointerException, and elements added before it stay in the list.
         */
        public final ChangePinContextBuilder addValidPaceOids(Iterable elements) {
            for(ASN1ObjectIdentifier element : ((Iterable<ASN1ObjectIdentifier>) elements)) {
                this.validPaceOids.add(Objects.requireNonNull(element, "validPACEOids element"));
            }
            return this;
        }

        /**
         * A key already present is overwritten in place and keeps its original position. A null
         * key or value throws, and entries copied before it remain.
         */
        public final ChangePinContextBuilder putCurveMapPace(Map map) {
            for (Map.Entry entry: ((Map<Integer, X9ECParameters>) map).entrySet()) {
                this.curveMapPace.put(
                        Objects.requireNonNull((Integer) entry.getKey(), "curveMapPACE key"),
                        Objects.requireNonNull((X9ECParameters) entry.getValue(), "curveMapPACE value")
                );
            }
            return this;
        }

        /**
         * A cleared bit means the attribute has been set. The literal masks are the same values as
         * the INIT_BIT constants.
         */
        private boolean isCallbackHandlerSet() {
            return (this.initBits & 4) == 0;
        }

        private boolean isCardProviderSet() {
            return (this.initBits & 2) == 0;
        }
        private boolean isCardStatusCallbackSet() {
            return (this.initBits & 8) == 0;
        }
        private boolean isConfigSet() {
            return (this.initBits & 1) == 0;
        }
        private boolean isNewPinCallbackSet() {
            return (this.initBits & 64) == 0;
        }
        private boolean isPasswordCallbackSet() {
            return (this.initBits & 32) == 0;
        }
        private boolean isResultCallbackSet() {
            return (this.initBits & 16) == 0;
        }

        /**
         * Throws when the attribute was already set, so a second call to the same setter fails
         * instead of replacing the value.
         */
        private static void checkNotSet(boolean isSet, String attribute) {
            if (isSet) {
                throw new IllegalStateException(
                        (new StringBuilder(43 + attribute.length()))
                                .append("Builder of ChangePinContext is strict, attribute is already set: ")
                                .append(attribute)
                                .toString()
                );
            }
        }

        private void checkAllSet() { if (this.initBits != 0L) { throw new IllegalStateException(missingAttributesMessage()); } }
        /**
         * Example: after only setConfig and setCardProvider, initBits is 127 & ~1 & ~2 = 124, and
         * the message lists callbackHandler, cardStatusCallback, resultCallback, passwordCallback
         * and newPinCallback, in that order.
         */
        private String missingAttributesMessage() {
            List missing = new ArrayList();
            if (!isConfigSet()) {
                missing.add("config");
            }
            if (!isCardProviderSet()) {
                missing.add("cardProvider");
            }
            if (!isCallbackHandlerSet()) {
                missing.add("callbackHandler");
            }
            if (!isCardStatusCallbackSet()) {
                missing.add("cardStatusCallback");
            }
            if (!isResultCallbackSet()) {
                missing.add("resultCallback");
            }
            if (!isPasswordCallbackSet()) {
                missing.add("passwordCallback");
            }
            if (!isNewPinCallbackSet()) {
                missing.add("newPinCallback");
            }

            return (new StringBuilder(102))
                    .append("Cannot build ChangePinContext, some of required attributes are not set ")
                    .append(missing).toString();
        }

        /**
         * Each setter uses the same three steps: reject a repeat, reject null, then clear the
         * attribute's bit. A null argument throws before the bit is cleared, so the attribute
         * stays unset and can be set again.
         */
        public final ChangePinContextBuilder setCallbackHandler(TaskExecutor callbackHandler) {
            checkNotSet(isCallbackHandlerSet(), "callbackHandler");
            this.callbackHandler = (TaskExecutor) Objects.requireNonNull(callbackHandler, "callbackHandler");
            this.initBits &= ~INIT_BIT_CALLBACK_HANDLER;
            return this;
        }

        public final ChangePinContextBuilder setCardProvider(CardProvider cardProvider) {
            checkNotSet(isCardProviderSet(), "cardProvider");
            this.cardProvider = (CardProvider) Objects.requireNonNull(cardProvider, "cardProvider");
            this.initBits &= ~INIT_BIT_CARD_PROVIDER;
            return this;
        }

        public final ChangePinContextBuilder setCardStatusCallback(CardStatusCallback cardStatusCallback) {
            checkNotSet(isCardStatusCallbackSet(), "cardStatusCallback");
            this.cardStatusCallback = (CardStatusCallback) Objects.requireNonNull(cardStatusCallback, "cardStatusCallback");
            this.initBits &= ~INIT_BIT_CARD_STATUS_CALLBACK;
            return this;
        }

        public final ChangePinContextBuilder setConfig(ConfigDefaults config) {
            checkNotSet(isConfigSet(), "config");
            this.config = Objects.requireNonNull(config, "config");
            this.initBits &= ~INIT_BIT_CONFIG;
            return this;
        }

        public final ChangePinContextBuilder setNewPinCallback(CertificateConsumer newPinCallback) {
            checkNotSet(isNewPinCallbackSet(), "newPinCallback");
            this.newPinCallback = (CertificateConsumer) Objects.requireNonNull(newPinCallback, "newPinCallback");
            this.initBits &= ~INIT_BIT_NEW_PIN_CALLBACK;
            return this;
        }

        public final ChangePinContextBuilder setPasswordCallback(ExtendedCertificateListener passwordCallback) {
            checkNotSet(isPasswordCallbackSet(), "passwordCallback");
            this.passwordCallback = (ExtendedCertificateListener) Objects.requireNonNull(passwordCallback, "passwordCallback");
            this.initBits &= ~INIT_BIT_PASSWORD_CALLBACK;
            return this;
        }

        public final ChangePinContextBuilder setResultCallback(StatusListener resultCallback) {
            checkNotSet(isResultCallbackSet(), "resultCallback");
            this.resultCallback = (StatusListener) Objects.requireNonNull(resultCallback, "resultCallback");
            this.initBits &= ~INIT_BIT_RESULT_CALLBACK;
            return this;
        }
    }
}
