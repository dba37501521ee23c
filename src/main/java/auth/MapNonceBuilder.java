/*
 * Strict builder for the map-nonce command: ecPublicKeyParameters must be set exactly once before
 * build, which passes it to MapNonceStep.create.
 */
package auth;

import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import card.apdu.CommandApdu;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class MapNonceBuilder {
    /**
     * Bit 0 tracks the one required attribute: 1 while unset, 0 after the setter.
     */
    private long missingAttributes = 1L;
    private ECPublicKeyParameters ecPublicKeyParameters;

    public MapNonceBuilder setEcPublicKeyParameters(ECPublicKeyParameters ecPublicKeyParameters) {
        // Repeat calls throw IllegalStateException; the strictness check comes before the null
        // check, so a repeat call with null also gets IllegalStateException.
        checkNotSet(this.isEcPublicKeySet(), "ecPublicKeyParameters");
        this.ecPublicKeyParameters = Objects.requireNonNull(ecPublicKeyParameters, "ecPublicKeyParameters");
        // Masking with -2 clears only bit 0: 1 & -2 = 0.
        this.missingAttributes = this.missingAttributes & (long) -2;
        return this;
    }

    private boolean isEcPublicKeySet() {
        return (missingAttributes & 1) == 0;
    }

    private static void checkNotSet(boolean setFlag, String fieldName) {
        if (setFlag) {
            throw new IllegalStateException("Builder of generalAuthenticateMapNonce is strict, attribute is already set: " + fieldName);
        }
    }

    public CommandApdu build() {
        // Fails with IllegalStateException listing [ecPublicKeyParameters] when the setter was
        // skipped.
        checkAllSet();
        return MapNonceStep.create(ecPublicKeyParameters);
    }

    private void checkAllSet() {
        if (missingAttributes != 0) {
            throw new IllegalStateException(buildErrorMessage());
        }
    }

    private String buildErrorMessage() {
        List<String> missing = new ArrayList<>();
        if (!isEcPublicKeySet()) {
            missing.add("ecPublicKeyParameters");
        }
        return "Cannot build generalAuthenticateMapNonce, some of required attributes are not set " + missing;
    }
}
