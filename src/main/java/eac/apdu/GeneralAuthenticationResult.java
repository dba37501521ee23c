/*
 * Immutable pair of nonce and authentication token, created only through its Builder. The Builder
 * tracks two required attributes in missingFlags, bit 0 for the nonce and bit 1 for the token.
 * Each setter rejects null and clears its bit. Build throws, naming the missing attributes, until
 * both bits are clear. Unlike the APDU builders in this package, these setters may be called again
 * and simply overwrite the earlier value.
 */
package eac.apdu;

import passport.security.DataGroup1;
import passport.security.DataGroup2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class GeneralAuthenticationResult implements AuthenticationResult {
    private final DataGroup1 nonce;
    private final DataGroup2 authenticationToken;

    private GeneralAuthenticationResult(DataGroup1 nonce, DataGroup2 authenticationToken) {
        this.nonce = nonce;
        this.authenticationToken = authenticationToken;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Neither field can be null here: the constructor is reached only from Builder.build, which
     * requires both setters, and both reject null.
     */
    private boolean equalTo(GeneralAuthenticationResult another) {
        return nonce.equals(another.nonce) && authenticationToken.equals(another.authenticationToken);
    }

    @Override
    public DataGroup2 getAuthenticationToken() {
        return authenticationToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without calling equalTo.
        return o instanceof GeneralAuthenticationResult && equalTo((GeneralAuthenticationResult) o);
    }

    @Override
    public DataGroup1 getNonce() {
        return nonce;
    }

    @Override
    public int hashCode() {
        // Since hash + (hash << 5) equals 33 * hash, the result is 33 * (n + 177573) + t for nonce
        // hash n and token hash t, wrapping on int overflow; with n = t = 0 it gives 5859909.
        int hash = nonce.hashCode() + 177573;
        return hash + ((hash << 5) + authenticationToken.hashCode());
    }

    @Override
    public String toString() {
        return "GeneralAuthenticationResult{nonce=" + nonce + ", authenticationToken=" + authenticationToken + "}";
    }

    public static final class Builder {
        private DataGroup1 nonce;
        private DataGroup2 authenticationToken;
        /**
         * Both bits start set: 0x1 for the nonce and 0x2 for the token.
         */
        private long missingFlags = 0x3L;

        private Builder() {}

        private String missingAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((missingFlags & 0x1L) != 0) {
                attributes.add("nonce");
            }
            if ((missingFlags & 0x2L) != 0) {
                attributes.add("authenticationToken");
            }
            return "Cannot build GeneralAuthenticationResult, some of required attributes are not set " + attributes;
        }

        public final Builder setAuthenticationToken(DataGroup2 authenticationToken) {
            this.authenticationToken = Objects.requireNonNull(authenticationToken, "authenticationToken");
            // Only bit 1 is cleared, and only after the null check, so a null argument leaves the
            // token still missing.
            missingFlags &= ~0x2L;
            return this;
        }

        public GeneralAuthenticationResult build() {
            // If only setNonce was called, the flags are 0x2 and the message lists
            // [authenticationToken].
            if (missingFlags != 0) {
                throw new IllegalStateException(missingAttributesMessage());
            }
            return new GeneralAuthenticationResult(nonce, authenticationToken);
        }

        public final Builder setNonce(DataGroup1 nonce) {
            this.nonce = Objects.requireNonNull(nonce, "nonce");
            missingFlags &= ~0x1L;
            return this;
        }
    }
}
