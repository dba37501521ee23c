/*
 * Serves as the value EacAuthenticator.authenticate returns through its AuthenticationOutput
 * interface. That method creates the strict builder before Terminal Authentication and sets the
 * serial number and the output builder only after Chip Authentication succeeds, then calls build.
 * Both attributes are required. If either authentication throws, its exception is rethrown as
 * PaosException before build is reached, so no instance is produced.
 */
package eac;

import java.util.Optional;
import eac.response.Eac2ResponseBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Immutable result of the EAC2 step, holding the EAC2 output builder and the certificate serial number.
 */
public final class Eac2Context implements EacAuthenticator.AuthenticationOutput {

    private final Eac2ResponseBuilder eac2OutputTypeBuilder;
    private final Optional certificateSerialNumber;

    private Eac2Context(Eac2ResponseBuilder eac2OutputTypeBuilder, Optional certificateSerialNumber) {
        this.eac2OutputTypeBuilder = eac2OutputTypeBuilder;
        this.certificateSerialNumber = certificateSerialNumber;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Both fields are non-null because of the builder's requireNonNull checks and its all-set
     * check, so plain equals calls suffice.
     */
    private boolean equalsState(Eac2Context context) {
        return eac2OutputTypeBuilder.equals(context.eac2OutputTypeBuilder)
                && certificateSerialNumber.equals(context.certificateSerialNumber);
    }

    @Override
    public Eac2ResponseBuilder getEac2OutputTypeBuilder() {
        return eac2OutputTypeBuilder;
    }

    @Override
    public Optional getCertificateSerialNumber() {
        return certificateSerialNumber;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof Eac2Context && equalsState((Eac2Context) obj);
    }

    /**
     * Equals 5859909 plus 33 times the output builder hash plus the serial number hash, modulo int
     * overflow; for example, two zero hashes give 5859909.
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + eac2OutputTypeBuilder.hashCode();
        h += (h << 5) + certificateSerialNumber.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "EAC2Context{"
                + "eac2OutputTypeBuilder=" + eac2OutputTypeBuilder
                + ", certificateSerialNumber=" + certificateSerialNumber
                + "}";
    }

    static final class Builder {

        /**
         * Bit 0x01 tracks the output builder and bit 0x02 the serial number, and build fails while
         * either is still set.
         */
        private long unsetMask = 0x03;
        private Eac2ResponseBuilder eac2OutputTypeBuilder;
        private Optional certificateSerialNumber;

        private Builder() {
        }

        public final Builder setCertificateSerialNumber(Optional certificateSerialNumber) {
            checkNotSet(isCertificateSerialNumberSet(), "certificateSerialNumber");
            // The Optional wrapper itself must be non-null, though it may hold no value.
            // EacAuthenticator passes the serial number from the security object unchanged.
            this.certificateSerialNumber = Objects.requireNonNull(
                    certificateSerialNumber, "certificateSerialNumber");
            unsetMask &= ~0x02;
            return this;
        }

        /**
         * A second call throws IllegalStateException, so once set the output builder cannot be
         * replaced.
         */
        public final Builder setEac2OutputTypeBuilder(Eac2ResponseBuilder eacOutputTypeBuilder) {
            checkNotSet(isEac2OutputTypeBuilderSet(), "eac2OutputTypeBuilder");
            this.eac2OutputTypeBuilder = Objects.requireNonNull(eacOutputTypeBuilder, "eac2OutputTypeBuilder");
            unsetMask &= ~0x01;
            return this;
        }

        public Eac2Context build() {
            checkAllSet();
            return new Eac2Context(
                    eac2OutputTypeBuilder,
                    certificateSerialNumber);
        }

        private static void checkNotSet(boolean isAlreadySet, String attributeName) {
            if (isAlreadySet) {
                throw new IllegalStateException(
                        "Builder of EAC2Context is strict, attribute is already set: " + attributeName);
            }
        }

        private void checkAllSet() {
            if (unsetMask != 0) {
                throw new IllegalStateException(buildMissingMessage());
            }
        }

        /**
         * With neither attribute set, the message ends with [eac2OutputTypeBuilder,
         * certificateSerialNumber]; with one set, only the other is named.
         */
        private String buildMissingMessage() {
            List<String> attributes = new ArrayList<>();
            if (!isEac2OutputTypeBuilderSet()) {
                attributes.add("eac2OutputTypeBuilder");
            }
            if (!isCertificateSerialNumberSet()) {
                attributes.add("certificateSerialNumber");
            }
            return "Cannot build EAC2Context, some of required attributes are not set " + attributes;
        }

        private boolean isEac2OutputTypeBuilderSet() {
            return (unsetMask & 0x01) == 0;
        }

        private boolean isCertificateSerialNumberSet() {
            return (unsetMask & 0x02) == 0;
        }
    }
}
