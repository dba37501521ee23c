/*
 * Value holding the mutual-authentication reply: the authentication token plus two Optional
 * references, exposed through the PaceParameters getters. Instances come only from the nested
 * Builder, which requires all three values to be non-null, so equals, hashCode and toString use
 * the fields without null checks.
 */
package auth;

import app.auth.asn1.EncodedBlock;

import java.util.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class MutualAuthenticationResult implements PaceParameters {

    private final EncodedBlock authenticationToken;
    /**
     * Raw Optionals; MutualAuthenticationStep fills them with a DataField or Optional.empty().
     */
    private final Optional firstReference;
    private final Optional secondReference;

    private MutualAuthenticationResult(EncodedBlock authenticationToken, Optional firstReference, Optional secondReference) {
        this.authenticationToken = authenticationToken;
        this.firstReference = firstReference;
        this.secondReference = secondReference;
    }

    public static MutualAuthenticationResult.Builder builder() {
        return new MutualAuthenticationResult.Builder();
    }

    private boolean fieldsEqual(MutualAuthenticationResult other) {
        return authenticationToken.equals(other.authenticationToken) && firstReference.equals(other.firstReference) && secondReference.equals(other.secondReference);
    }

    @Override
    public EncodedBlock getMechanism() {
        // getMechanism returns the authentication token, getPaceParameterId the first reference
        // and getChat the second.
        return this.authenticationToken;
    }

    @Override
    public Optional getPaceParameterId() {
        return this.firstReference;
    }

    @Override
    public Optional getChat() {
        return this.secondReference;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        // The class is final, so instanceof also rules out subclasses; null fails here too.
        if (!(other instanceof MutualAuthenticationResult))
            return false;

        MutualAuthenticationResult that = (MutualAuthenticationResult) other;
        return this.fieldsEqual(that);
    }

    @Override
    public int hashCode() {
        int hash = 5381;
        // Each step multiplies by 33 via (hash << 5) + hash and adds a field hash, wrapping on
        // overflow; the first step gives 5381 * 33 = 177573 plus the token hash.
        hash = (hash << 5) + hash + authenticationToken.hashCode();
        hash = (hash << 5) + hash + firstReference.hashCode();
        hash = (hash << 5) + hash + secondReference.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("MutualAuthenticationResult{authenticationToken=");
        result.append(authenticationToken);
        result.append(", firstReference=");
        result.append(firstReference);
        result.append(", secondReference=");
        result.append(secondReference);
        result.append("}");
        return result.toString();
    }

    public static final class Builder {
        /**
         * Bits 0, 1 and 2 mark the token, first and second reference as missing; 7 sets all three.
         */
        private long missingAttributes = 7L;
        private EncodedBlock authenticationToken;
        private Optional firstReference;
        private Optional secondReference;

        private Builder() {
        }

        public MutualAuthenticationResult.Builder setAuthenticationToken(EncodedBlock authenticationToken) {
            Objects.requireNonNull(authenticationToken, "authenticationToken");
            this.authenticationToken = authenticationToken;
            // Unlike the strict step builders, setters here may be called again and simply
            // overwrite the value.
            missingAttributes &= ~1L;
            return this;
        }

        public MutualAuthenticationResult build() {
            if (missingAttributes != 0) {
                throw new IllegalStateException(buildErrorMessage());
            }
            return new MutualAuthenticationResult(authenticationToken, firstReference, secondReference);
        }

        private String buildErrorMessage() {
            // Example: after setting only the token and first reference the mask is 7 & ~1 & ~2 =
            // 4, so the message lists [secondReference].
            List<String> missing = new ArrayList<>();
            if ((missingAttributes & 1L) != 0) {
                missing.add("authenticationToken");
            }
            if ((missingAttributes & 2L) != 0) {
                missing.add("firstReference");
            }
            if ((missingAttributes & 4L) != 0) {
                missing.add("secondReference");
            }
            return "Cannot build MutualAuthenticationResult, some of required attributes are not set " + missing;
        }

        public MutualAuthenticationResult.Builder setFirstReference(Optional firstReference) {
            // An absent reference must be passed as Optional.empty(); null throws
            // NullPointerException.
            Objects.requireNonNull(firstReference, "firstReference");
            this.firstReference = firstReference;
            missingAttributes &= ~2L;
            return this;
        }

        public MutualAuthenticationResult.Builder setSecondReference(Optional secondReference) {
            Objects.requireNonNull(secondReference, "secondReference");
            this.secondReference = secondReference;
            missingAttributes &= ~4L;
            return this;
        }
    }
}
