/*
 * Gathers the inputs of the first EAC step: the output builder, terminal certificate, callback
 * helper, CV certificates, authentication session, secure channel and the new and old CAR. It
 * exposes them through the getters inherited from Eac1Executor.Eac1Context. EacAuthenticator uses
 * the CV certificates and the terminal certificate to seed its candidate list, and it tries newCar
 * before oldCar when building the trusted chain. It then resumes the session for Terminal
 * Authentication and reports progress to the callback helper. Instances come only from the strict
 * builder, which requires six attributes, makes oldCar optional and lets certificates accumulate.
 */
package eac;

import app.auth.cvc.CvcRequest;
import app.card.CardPresenter;
import app.securechannel.SecureCommandChannel;
import java.util.Optional;
import eac.response.Eac1ResponseBuilder;
import ta.auth.AuthenticationSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Immutable context of the EAC1 step, holding its state and the EAC1 output builder.
 */
public final class Eac1Context extends Eac1Executor.Eac1Context {
    private final Eac1ResponseBuilder eac1OutputTypeBuilder;

    private final CvcRequest terminalCertificate;

    private final CardPresenter callbackHelper;

    private final List<CvcRequest> cvCertificates;

    private final AuthenticationSession taStep;

    private final SecureCommandChannel card;

    private final Optional newCar;

    private final Optional oldCar;

    private Eac1Context(Builder builder) {
        eac1OutputTypeBuilder = builder.eac1OutputTypeBuilder;
        terminalCertificate = builder.terminalCertificate;
        callbackHelper = builder.callbackHelper;
        // The certificate list is copied here, so certificates added to the builder after build do
        // not reach this instance.
        cvCertificates = unmodifiableCopy(true, builder.cvCertificates);
        taStep = builder.taStep;
        card = builder.card;
        newCar = builder.newCar;
        // When oldCar was never given, the value comes from the superclass implementation of
        // getEmptyCertificates, because a super call does not dispatch to the override below. A
        // null result there fails construction with a NullPointerException naming oldCAR.
        oldCar = builder.isOldCarSet()
                ? builder.oldCar
                : Objects.requireNonNull(super.getEmptyCertificates(), "oldCAR");
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Always returns an unmodifiable list: no elements gives the shared empty list, one gives a
     * singleton, and more are copied into a new ArrayList when copy is true. For example, a
     * builder holding three certificates yields an unmodifiable three-element copy that later
     * builder changes cannot alter.
     */
    private static List unmodifiableCopy(boolean copy, List list) {
        switch (list.size()) {
            case 0: {
                return Collections.emptyList();
            }
            case 1: {
                return Collections.singletonList(list.get(0));
            }
            default: {
                if (copy) {
                    return Collections.unmodifiableList(new ArrayList(list));
                }
                if (list instanceof ArrayList) {
                    ((ArrayList<?>) list).trimToSize();
                }
                return Collections.unmodifiableList(list);
            }
        }
    }

    /**
     * Compares every field with equals; none can be null, because the builder requires the six
     * attributes and the constructor rejects a null oldCar fallback.
     */
    private boolean equalsState(Eac1Context context) {
        return eac1OutputTypeBuilder.equals(context.eac1OutputTypeBuilder)
                && terminalCertificate.equals(context.terminalCertificate)
                && callbackHelper.equals(context.callbackHelper)
                && cvCertificates.equals(context.cvCertificates)
                && taStep.equals(context.taStep)
                && card.equals(context.card)
                && newCar.equals(context.newCar)
                && oldCar.equals(context.oldCar);
    }

    /**
     * The callback helper; EacAuthenticator calls onStateChanged on it after Terminal
     * Authentication and again after Chip Authentication.
     */
    @Override
    CardPresenter getEacResult() {
        return callbackHelper;
    }

    @Override
    protected SecureCommandChannel getCardConfig() {
        return card;
    }

    /**
     * The CV certificates, which EacAuthenticator places first in its candidate list, ahead of the
     * given non-terminal certificates.
     */
    @Override
    List getAccessRightsList() {
        return cvCertificates;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof Eac1Context && equalsState((Eac1Context) obj);
    }

    @Override
    public Eac1ResponseBuilder getOutputBuilder() {
        return eac1OutputTypeBuilder;
    }

    /**
     * The new CAR, which EacAuthenticator tries first when building the trusted chain.
     */
    @Override
    public Optional getCertificates() {
        return newCar;
    }

    /**
     * The old CAR, which EacAuthenticator uses only when the new CAR is absent or yields no chain.
     */
    @Override
    public Optional getEmptyCertificates() {
        return oldCar;
    }

    /**
     * Folds each field hash in turn as h = h * 33 + x from 5381, wrapping on int overflow, so
     * field order matters and the result stays consistent with equalsState.
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + eac1OutputTypeBuilder.hashCode();
        h += (h << 5) + terminalCertificate.hashCode();
        h += (h << 5) + callbackHelper.hashCode();
        h += (h << 5) + cvCertificates.hashCode();
        h += (h << 5) + taStep.hashCode();
        h += (h << 5) + card.hashCode();
        h += (h << 5) + newCar.hashCode();
        h += (h << 5) + oldCar.hashCode();
        return h;
    }

    @Override
    public AuthenticationSession getChallenge() {
        return taStep;
    }

    @Override
    CvcRequest getTerminalCertificate() {
        return terminalCertificate;
    }

    /**
     * Returns the same terminal certificate as getTerminalCertificate; EacAuthenticator appends it
     * last to the candidate list so that a chain can end at a terminal certificate.
     */
    @Override
    CvcRequest getPaceConfig() {
        return terminalCertificate;
    }

    @Override
    public String toString() {
        return "EAC1Context{"
                + "eac1OutputTypeBuilder=" + eac1OutputTypeBuilder
                + ", terminalCertificate=" + terminalCertificate
                + ", callbackHelper=" + callbackHelper
                + ", cvCertificates=" + cvCertificates
                + ", taStep=" + taStep
                + ", card=" + card
                + ", newCAR=" + newCar
                + ", oldCAR=" + oldCar
                + "}";
    }

    static final class Builder {

        private final List<CvcRequest> cvCertificates = new ArrayList<>();
        /**
         * Bit 0x01 records that oldCar was set; it is kept apart from unsetMask because oldCar is
         * not required for build.
         */
        private long optionalFlags;
        /**
         * Holds one bit per required attribute: 0x01 output builder, 0x02 terminal certificate,
         * 0x04 callback helper, 0x08 authentication session, 0x10 card and 0x20 newCar. Each
         * setter clears its bit, and build needs all six cleared.
         */
        private long unsetMask = 0x3F;
        private Eac1ResponseBuilder eac1OutputTypeBuilder;
        private CvcRequest terminalCertificate;
        private CardPresenter callbackHelper;
        private AuthenticationSession taStep;
        private SecureCommandChannel card;
        private Optional newCar;
        private Optional oldCar;

        private Builder() {
        }

        public final Builder setTerminalCertificate(CvcRequest terminalCertificate) {
            checkNotSet(isTerminalCertificateSet(), "terminalCertificate");
            this.terminalCertificate = Objects.requireNonNull(terminalCertificate, "terminalCertificate");
            unsetMask &= ~0x02;
            return this;
        }

        /**
         * Unlike the setters, this may be called any number of times and appends in order.
         * Duplicates are kept, a null element throws, and an empty iterable leaves the list
         * unchanged.
         */
        public final Builder addCvCertificates(Iterable<? extends CvcRequest> elements) {
            for (CvcRequest element : elements) {
                cvCertificates.add(Objects.requireNonNull(element, "cvCertificates element"));
            }
            return this;
        }

        public Eac1Context build() {
            checkAllSet();
            return new Eac1Context(this);
        }

        public final Builder setCallbackHelper(CardPresenter callbackHelper) {
            checkNotSet(isCallbackHelperSet(), "callbackHelper");
            this.callbackHelper = Objects.requireNonNull(callbackHelper, "callbackHelper");
            unsetMask &= ~0x04;
            return this;
        }

        public final Builder setCard(SecureCommandChannel card) {
            checkNotSet(isCardSet(), "card");
            this.card = Objects.requireNonNull(card, "card");
            unsetMask &= ~0x10;
            return this;
        }

        public final Builder setEac1OutputTypeBuilder(Eac1ResponseBuilder eacOutputTypeBuilder) {
            checkNotSet(isEac1OutputTypeBuilderSet(), "eac1OutputTypeBuilder");
            this.eac1OutputTypeBuilder = Objects.requireNonNull(eacOutputTypeBuilder, "eac1OutputTypeBuilder");
            unsetMask &= ~0x01;
            return this;
        }

        public final Builder setNewCar(Optional newCar) {
            checkNotSet(isNewCarSet(), "newCAR");
            this.newCar = Objects.requireNonNull(newCar, "newCAR");
            unsetMask &= ~0x20;
            return this;
        }

        public final Builder setOldCar(Optional oldCar) {
            checkNotSet(isOldCarSet(), "oldCAR");
            this.oldCar = Objects.requireNonNull(oldCar, "oldCAR");
            optionalFlags |= 0x01;
            return this;
        }

        public final Builder setTaStep(AuthenticationSession taStep) {
            checkNotSet(isTaStepSet(), "taStep");
            this.taStep = Objects.requireNonNull(taStep, "taStep");
            unsetMask &= ~0x08;
            return this;
        }

        private static void checkNotSet(boolean isAlreadySet, String attributeName) {
            if (isAlreadySet) {
                throw new IllegalStateException(
                        "Builder of EAC1Context is strict, attribute is already set: " + attributeName);
            }
        }

        private void checkAllSet() {
            if (unsetMask != 0) {
                throw new IllegalStateException(buildMissingMessage());
            }
        }

        /**
         * Names the missing attributes in bit order. For example, with only the terminal
         * certificate and the card set, unsetMask is 0x2D and the message names
         * eac1OutputTypeBuilder, callbackHelper, taStep and newCAR; oldCAR is never named because
         * it is optional.
         */
        private String buildMissingMessage() {
            List<String> attributes = new ArrayList<>();
            if (!isEac1OutputTypeBuilderSet()) {
                attributes.add("eac1OutputTypeBuilder");
            }
            if (!isTerminalCertificateSet()) {
                attributes.add("terminalCertificate");
            }
            if (!isCallbackHelperSet()) {
                attributes.add("callbackHelper");
            }
            if (!isTaStepSet()) {
                attributes.add("taStep");
            }
            if (!isCardSet()) {
                attributes.add("card");
            }
            if (!isNewCarSet()) {
                attributes.add("newCAR");
            }
            return "Cannot build EAC1Context, some of required attributes are not set " + attributes;
        }

        private boolean isEac1OutputTypeBuilderSet() {
            return (unsetMask & 0x01) == 0;
        }

        private boolean isTerminalCertificateSet() {
            return (unsetMask & 0x02) == 0;
        }

        private boolean isCallbackHelperSet() {
            return (unsetMask & 0x04) == 0;
        }

        private boolean isTaStepSet() {
            return (unsetMask & 0x08) == 0;
        }

        private boolean isCardSet() {
            return (unsetMask & 0x10) == 0;
        }

        private boolean isNewCarSet() {
            return (unsetMask & 0x20) == 0;
        }

        private boolean isOldCarSet() {
            return (optionalFlags & 0x01) != 0;
        }
    }
}
