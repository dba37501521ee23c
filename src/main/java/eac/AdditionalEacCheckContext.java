/*
 * Wraps one terminal certificate as a value object that getDescription returns, and instances come
 * only from the strict nested builder. The builder tracks the single required attribute with one
 * bit, rejects a second assignment and refuses to build until the certificate is set. Every
 * instance therefore holds a non-null certificate, which equals, hashCode and toString use without
 * null checks.
 */
package eac;

import app.auth.cvc.CvcRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Immutable context holding the terminal certificate for additional EAC checks.
 */
public final class AdditionalEacCheckContext implements EacAdditionalChecks.DescriptionProvider {

    private final CvcRequest terminalCertificate;

    private AdditionalEacCheckContext(CvcRequest terminalCertificate) {
        this.terminalCertificate = terminalCertificate;
    }

    public static Builder builder() {
        return new Builder();
    }

    private boolean isSameTerminalCertificate(AdditionalEacCheckContext additionalEacCheckContext) {

       return  terminalCertificate.equals(additionalEacCheckContext.terminalCertificate);
    }

    @Override
    public CvcRequest getDescription() {
        return terminalCertificate;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof AdditionalEacCheckContext && isSameTerminalCertificate((AdditionalEacCheckContext) obj);
    }

    /**
     * Mixes the certificate hash in the form h = h * 33 + x starting from 5381, so the result is
     * 177573 plus the certificate's hash, wrapping on int overflow; equal certificates give equal
     * hashes, matching equals.
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + terminalCertificate.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "AdditionalEACCheckContext{"
              + "terminalCertificate=" + terminalCertificate
              + "}";
    }

    static final class Builder {

        /**
         * Bit 0x01 stays set until the certificate is given, and build fails while any bit
         * remains.
         */
        private long unsetMask = 0x01;
        private CvcRequest terminalCertificate;

        private Builder() {
        }

        public final Builder setTerminalCertificate(CvcRequest terminalCertificate) {
            // A second call throws IllegalStateException even with the same value, so each builder
            // supplies the certificate at most once.
            checkNotSet(isTerminalCertificateSet(), "terminalCertificate");
            this.terminalCertificate = Objects.requireNonNull(terminalCertificate, "terminalCertificate");
            unsetMask &= ~0x01;
            return this;
        }

        public AdditionalEacCheckContext build() {
            checkAllSet();
            return new AdditionalEacCheckContext(
                  terminalCertificate);
        }

        private static void checkNotSet(boolean isAlreadySet, String attributeName) {
            if (isAlreadySet) {
                throw new IllegalStateException(
                      "Builder of AdditionalEACCheckContext is strict, attribute is already set: " + attributeName);
            }
        }

        private void checkAllSet() {
            if (unsetMask != 0) {
                throw new IllegalStateException(buildMissingMessage());
            }
        }

        private String buildMissingMessage() {
            List<String> attributes = new ArrayList<>();
            if (!isTerminalCertificateSet()) {
                attributes.add("terminalCertificate");
            }
            return "Cannot build AdditionalEACCheckContext, some of required attributes are not set " + attributes;
        }

        private boolean isTerminalCertificateSet() {
            return (unsetMask & 0x01L) == 0;
        }
    }
}
