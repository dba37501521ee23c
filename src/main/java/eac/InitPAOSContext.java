/*
 * Bundles the PAOS client, writer and parser with an optional eID server certificate, returned
 * through the PaosContextFactory.PaosConfiguration getters. The strict builder requires the
 * client, writer and parser, tracked as three bits, and treats the certificate as optional. When
 * the certificate is never set, the constructor takes the superclass emptyConnection value
 * instead. Every field is therefore non-null, which equals, hashCode and toString rely on.
 */
package eac;

import java.util.Optional;
import app.rallalin.PaosClient;
import eid.paos.PaosMessageParser;
import writer.PaosWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Immutable context holding the PAOS client, writer and parser.
 */
public final class InitPAOSContext extends PaosContextFactory.PaosConfiguration {

    private final PaosClient paosClient;
    private final PaosWriter paosWriter;
    private final PaosMessageParser paosParser;
    private final Optional eidServerCertificate;

    private InitPAOSContext(Builder builder) {
        paosClient = builder.paosClient;
        paosWriter = builder.paosWriter;
        paosParser = builder.paosParser;
        // The super call runs the superclass implementation, not the override below, which would
        // return the still-unassigned field. A null from it fails construction with a
        // NullPointerException naming eidServerCertificate.
        eidServerCertificate = builder.isEidServerCertificateSet()
                ? builder.eidServerCertificate
                : Objects.requireNonNull(super.emptyConnection(), "eidServerCertificate");
    }

    public static Builder builder() {
        return new Builder();
    }

    private boolean equalsState(InitPAOSContext obj) {
        return paosClient.equals(obj.paosClient)
              && paosWriter.equals(obj.paosWriter)
              && paosParser.equals(obj.paosParser)
              && eidServerCertificate.equals(obj.eidServerCertificate);
    }

    @Override
    public Optional emptyConnection() {
        return eidServerCertificate;
    }

    /**
     * Returns the client; getInterceptor returns the parser and getMessageInterceptor returns the
     * writer.
     */
    @Override
    public PaosClient getPaosHandler() {
        return paosClient;
    }

    @Override
    public PaosMessageParser getInterceptor() {
        return paosParser;
    }

    @Override
    public PaosWriter getMessageInterceptor() {
        return paosWriter;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof InitPAOSContext && equalsState((InitPAOSContext) obj);
    }

    @Override
    public int hashCode() {
        // Folds each field hash in as h = h * 33 + x from 5381 with int wraparound, in the same
        // order that equalsState compares the fields.
        int h = 5381;
        h += (h << 5) + paosClient.hashCode();
        h += (h << 5) + paosWriter.hashCode();
        h += (h << 5) + paosParser.hashCode();
        h += (h << 5) + eidServerCertificate.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "InitPAOSContext{"
              + "paosClient=" + paosClient
              + ", paosWriter=" + paosWriter
              + ", paosParser=" + paosParser
              + ", eidServerCertificate=" + eidServerCertificate
              + "}";
    }

    static final class Builder {

        private long optionalFlags;
        /**
         * Bits 0x01 client, 0x02 writer and 0x04 parser mark required attributes still missing.
         * The optional certificate uses optionalFlags instead, so leaving it unset never blocks
         * build.
         */
        private long unsetMask = 0x07;
        private PaosClient paosClient;
        private PaosWriter paosWriter;
        private PaosMessageParser paosParser;
        private Optional eidServerCertificate;

        private Builder() {
        }

        /**
         * The Optional itself must be non-null but may be empty. Setting it, even to an empty
         * Optional, takes the place of the superclass fallback.
         */
        public final Builder setEidServerCertificate(Optional eidServerCertificate) {
            checkNotSet(isEidServerCertificateSet(), "eidServerCertificate");
            this.eidServerCertificate = Objects.requireNonNull(eidServerCertificate, "eidServerCertificate");
            optionalFlags |= 0x01;
            return this;
        }

        public final Builder setPaosClient(PaosClient paosClient) {
            checkNotSet(isPaosClientSet(), "paosClient");
            this.paosClient = Objects.requireNonNull(paosClient, "paosClient");
            unsetMask &= ~0x01;
            return this;
        }

        public final Builder setPaosParser(PaosMessageParser paosParser) {
            checkNotSet(isPaosParserSet(), "paosParser");
            this.paosParser = Objects.requireNonNull(paosParser, "paosParser");
            unsetMask &= ~0x04;
            return this;
        }

        public final Builder setPaosWriter(PaosWriter paosWriter) {
            checkNotSet(isPaosWriterSet(), "paosWriter");
            this.paosWriter = Objects.requireNonNull(paosWriter, "paosWriter");
            unsetMask &= ~0x02;
            return this;
        }

        public InitPAOSContext build() {
            checkAllSet();
            return new InitPAOSContext(this);
        }

        private static void checkNotSet(boolean isAlreadySet, String attributeName) {
            if (isAlreadySet) {
                throw new IllegalStateException(
                      "Builder of InitPAOSContext is strict, attribute is already set: " + attributeName);
            }
        }

        private void checkAllSet() {
            if (unsetMask != 0) {
                throw new IllegalStateException(buildMissingMessage());
            }
        }

        /**
         * For example, with only the writer set, unsetMask is 0x05 and the message names
         * paosClient and paosParser. eidServerCertificate is never named.
         */
        private String buildMissingMessage() {
            List<String> attributes = new ArrayList<>();
            if (!isPaosClientSet()) {
                attributes.add("paosClient");
            }
            if (!isPaosWriterSet()) {
                attributes.add("paosWriter");
            }
            if (!isPaosParserSet()) {
                attributes.add("paosParser");
            }
            return "Cannot build InitPAOSContext, some of required attributes are not set " + attributes;
        }

        private boolean isPaosClientSet() {
            return (unsetMask & 0x01) == 0;
        }

        private boolean isPaosWriterSet() {
            return (unsetMask & 0x02) == 0;
        }

        private boolean isPaosParserSet() {
            return (unsetMask & 0x04) == 0;
        }

        /**
         * True once setEidServerCertificate has run; the constructor uses it to choose between the
         * given value and the fallback.
         */
        private boolean isEidServerCertificateSet() {
            return (optionalFlags & 0x01) != 0;
        }
    }
}
