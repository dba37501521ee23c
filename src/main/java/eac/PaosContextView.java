/*
 * Holds everything one PAOS run is given, unchanged after build: the eID server endpoint with its
 * pre-shared key, the stoppable process, the card side, the user-secret settings and the eService
 * data. Callers fill a Builder through grouped setters, each of which sets related fields together
 * and returns the builder for chaining, then call build. build checks that the server URL, PSK
 * identity, PSK and process were set. It wraps the process and the card settings in the small
 * ProcessContext and Config holders. The other fields keep whatever was set or the builder's
 * defaults, which for some of them is null.
 */
package eac;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.bouncycastle.tls.crypto.TlsCertificate;

import app.auth.asn1.PasswordType;
import app.bribetec.AdditionalEacInfo;
import app.card.CardPresenter;
import app.cardaccess.CardAccess;
import app.cardaccess.CardWait;
import card.apdu.CardProvider;
import eid.client.StoppableProcess;
import pace.CardAccessSupplier;

/**
 * What one PAOS run needs: where the eID server is and the PSK of the session, the process it can
 * be stopped through, the card side (card provider, PACE executor factory, callbacks to the user)
 * and what the TC token step learned (TC token URL, eService certificates).
 */
public final class PaosContextView {

    private final URL eidServerUrl;
    private final String pskIdentity;
    /**
     * Never handed out directly: getPsk returns a fresh copy, so callers cannot alter the key used
     * by this run.
     */
    private final byte[] psk;
    private final ProcessContext processContext;
    private final CardProvider cardProvider;
    private final CardPresenter callbackHelper;
    private final Config config;
    private final BiFunction<CardWait, CardAccessSupplier, ?> basePaceExecutorFactory;
    private final PasswordType userSecretType;
    private final Collection<TlsCertificate> eserviceCertificates;
    private final URL bribeTecUrl;
    private final Consumer<AdditionalEacInfo> additionalEacInfoConsumer;

    private PaosContextView(Builder builder) {
        // requireNonNull throws NullPointerException carrying the field name, so a missing
        // setEidServer or setProcess fails at build instead of during the run.
        this.eidServerUrl = Objects.requireNonNull(builder.eidServerUrl, "eidServerUrl");
        this.pskIdentity = Objects.requireNonNull(builder.pskIdentity, "pskIdentity");
        this.psk = Objects.requireNonNull(builder.psk, "psk");
        this.processContext = new ProcessContext(Objects.requireNonNull(builder.process, "process"));
        // The card provider, callback helper, PACE factory and eService URL are not checked and
        // stay null if their setters were never called.
        this.cardProvider = builder.cardProvider;
        this.callbackHelper = builder.callbackHelper;
        // Config gets the cardHandler given to setCard together with the flag from
        // setUserSecretType.
        this.config = new Config(builder.cardTimeout, builder.secretTypeCheckEnabled);
        this.basePaceExecutorFactory = builder.basePaceExecutorFactory;
        this.userSecretType = builder.userSecretType;
        this.eserviceCertificates = builder.eserviceCertificates;
        this.bribeTecUrl = builder.bribeTecUrl;
        this.additionalEacInfoConsumer = builder.additionalEacInfoConsumer;
    }

    public static Builder builder() {
        return new Builder();
    }

    public URL getEidServerUrl() {
        return eidServerUrl;
    }

    public String getPskIdentity() {
        return pskIdentity;
    }

    public byte[] getPsk() {
        // A new copy on each call; the view itself keeps the builder's copy.
        return psk.clone();
    }

    public ProcessContext getProcessContext() {
        return processContext;
    }

    public CardProvider getCardProvider() {
        return cardProvider;
    }

    public CardPresenter getCallbackHelper() {
        return callbackHelper;
    }

    public Config getConfig() {
        return config;
    }

    public BiFunction<CardWait, CardAccessSupplier, ?> getBasePaceExecutorFactory() {
        return basePaceExecutorFactory;
    }

    public PasswordType getUserSecretType() {
        return userSecretType;
    }

    public Collection<TlsCertificate> getEserviceCertificates() {
        return eserviceCertificates;
    }

    public URL getBribeTecURL() {
        return bribeTecUrl;
    }

    public Consumer<AdditionalEacInfo> getAdditionalEacInfoConsumer() {
        return additionalEacInfoConsumer;
    }

    /** The process the run belongs to; stopping it stops the PAOS run and the card loop. */
    public static final class ProcessContext {
        private final StoppableProcess process;

        ProcessContext(StoppableProcess process) {
            this.process = process;
        }

        public StoppableProcess getProcess() {
            return process;
        }

        /**
         * Returns the same process as getProcess, so stop on either result stops the same run.
         */
        public StoppableProcess getCardConnector() {
            return process;
        }
    }

    /** Settings of the card steps. */
    public static final class Config {
        private final CardAccess cardTimeout;
        private final boolean secretTypeCheckEnabled;

        Config(CardAccess cardTimeout, boolean secretTypeCheckEnabled) {
            this.cardTimeout = cardTimeout;
            this.secretTypeCheckEnabled = secretTypeCheckEnabled;
        }

        public CardAccess getCardTimeout() {
            return cardTimeout;
        }

        public boolean isSecretTypeCheckEnabled() {
            return secretTypeCheckEnabled;
        }
    }

    public static final class Builder {
        private URL eidServerUrl;
        private String pskIdentity;
        private byte[] psk;
        private StoppableProcess process;
        private CardProvider cardProvider;
        private CardPresenter callbackHelper;
        private CardAccess cardTimeout;
        /**
         * Defaults: the secret-type check is on and the expected secret is the PIN, until
         * setUserSecretType changes both.
         */
        private boolean secretTypeCheckEnabled = true;
        private BiFunction<CardWait, CardAccessSupplier, ?> basePaceExecutorFactory;
        private PasswordType userSecretType = PasswordType.PIN;
        /**
         * An empty list rather than null, so readers can iterate even when setEservice was not
         * called; setEservice stores the collection it is given as it is.
         */
        private Collection<TlsCertificate> eserviceCertificates = Collections.emptyList();
        private URL bribeTecUrl;
        /**
         * A no-op consumer, so additional EAC info can be passed on without a null check when no
         * consumer was set.
         */
        private Consumer<AdditionalEacInfo> additionalEacInfoConsumer = info -> { };

        private Builder() {
        }

        public Builder setEidServer(URL eidServerUrl, String pskIdentity, byte[] psk) {
            this.eidServerUrl = eidServerUrl;
            this.pskIdentity = pskIdentity;
            // The copy keeps the caller's array out of the view; a null psk fails here with
            // NullPointerException rather than at build.
            this.psk = psk.clone();
            return this;
        }

        public Builder setProcess(StoppableProcess process) {
            this.process = process;
            return this;
        }

        public Builder setCard(CardProvider cardProvider, CardAccess cardHandler,
                BiFunction<CardWait, CardAccessSupplier, ?> basePaceExecutorFactory) {
            this.cardProvider = cardProvider;
            this.cardTimeout = cardHandler;
            this.basePaceExecutorFactory = basePaceExecutorFactory;
            return this;
        }

        public Builder setCallbackHelper(CardPresenter callbackHelper) {
            this.callbackHelper = callbackHelper;
            return this;
        }

        /**
         * The type and the check flag are set together; the flag goes into Config, while the type
         * stays on the view.
         */
        public Builder setUserSecretType(PasswordType userSecretType, boolean checkEnabled) {
            this.userSecretType = userSecretType;
            this.secretTypeCheckEnabled = checkEnabled;
            return this;
        }

        public Builder setEservice(URL bribeTecUrl, Collection<TlsCertificate> eserviceCertificates) {
            this.bribeTecUrl = bribeTecUrl;
            this.eserviceCertificates = eserviceCertificates;
            return this;
        }

        public Builder setAdditionalEacInfoConsumer(Consumer<AdditionalEacInfo> consumer) {
            this.additionalEacInfoConsumer = consumer;
            return this;
        }

        /**
         * Each call makes a new view from the builder's current fields; the constructor checks the
         * required ones.
         */
        public PaosContextView build() {
            return new PaosContextView(this);
        }
    }
}
