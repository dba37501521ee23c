/*
 * Strict builder for the mutual-authentication command: the authentication token must be supplied
 * exactly once, and build passes it to MutualAuthenticationStep.create.
 */
package auth;

import app.auth.asn1.EncodedBlock;

import card.apdu.CommandApdu;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class MutualAuthenticationBuilder {
    /**
     * Bit 0 is 1 until the token is set, then 0; build accepts only 0.
     */
    private long missingAttributes = 1L;
    private EncodedBlock authenticationToken;

    public MutualAuthenticationBuilder setAuthenticationToken(EncodedBlock authenticationToken) {
        // Setting the token twice throws IllegalStateException, checked before the null check.
        checkNotSet(this.isAuthenticationTokenSet(), "authenticationToken");
        this.authenticationToken = Objects.requireNonNull(authenticationToken, "authenticationToken");
        // 1 & -2 = 0, since -2 keeps every bit except bit 0.
        this.missingAttributes = this.missingAttributes & (long) -2;
        return this;
    }

    private boolean isAuthenticationTokenSet() {
        return (missingAttributes & 1) == 0;
    }

    private static void checkNotSet(boolean setFlag, String fieldName) {
        if (setFlag) {
            throw new IllegalStateException("Builder of generalAuthenticateMutualAuthentication is strict, attribute is already set: " + fieldName);
        }
    }

    public CommandApdu build() {
        checkAllSet();
        return MutualAuthenticationStep.create(authenticationToken);
    }

    private void checkAllSet() {
        if (missingAttributes != 0) {
            throw new IllegalStateException(buildErrorMessage());
        }
    }

    private String buildErrorMessage() {
        List<String> missing = new ArrayList<>();
        // The message lists only unset names, here at most [authenticationToken].
        if (!isAuthenticationTokenSet()) {
            missing.add("authenticationToken");
        }
        return "Cannot build generalAuthenticateMutualAuthentication, some of required attributes are not set " + missing;
    }
}
