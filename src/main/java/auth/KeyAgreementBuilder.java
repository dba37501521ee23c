/*
 * Strict one-shot builder for the key-agreement command: the ephemeral public key must be set
 * exactly once, and build hands it to KeyAgreementStep.create.
 */
package auth;

import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import card.apdu.CommandApdu;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class KeyAgreementBuilder {
    /**
     * Bit 0 set means the key is still missing; it starts at 1 and reaches 0 once the setter runs.
     */
    private long missingAttributes = 1L;
    private ECPublicKeyParameters ephemeralPublicKey;

    public KeyAgreementBuilder setEphemeralPublicKey(ECPublicKeyParameters ephemeralPublicKey) {
        // A second call throws IllegalStateException even with the same key, and this check runs
        // before the null check.
        checkNotSet(this.isEphemeralPublicKeySet(), "ephemeralPublicKey");
        this.ephemeralPublicKey = Objects.requireNonNull(ephemeralPublicKey, "ephemeralPublicKey");
        // -2 has every bit but bit 0 set, so 1 & -2 = 0 clears the missing flag.
        this.missingAttributes = this.missingAttributes & (long) -2;
        return this;
    }

    private boolean isEphemeralPublicKeySet() {
        return (missingAttributes & 1) == 0;
    }

    private static void checkNotSet(boolean setFlag, String fieldName) {
        if (setFlag) {
            throw new IllegalStateException("Builder of generalAuthenticateKeyAgreement is strict, attribute is already set: " + fieldName);
        }
    }

    public CommandApdu build() {
        // Without the setter this throws, naming [ephemeralPublicKey].
        checkAllSet();
        return KeyAgreementStep.create(ephemeralPublicKey);
    }

    private void checkAllSet() {
        if (missingAttributes != 0) {
            throw new IllegalStateException(buildErrorMessage());
        }
    }

    private String buildErrorMessage() {
        List<String> missing = new ArrayList<>();
        if (!isEphemeralPublicKeySet()) {
            missing.add("ephemeralPublicKey");
        }
        return "Cannot build generalAuthenticateKeyAgreement, some of required attributes are not set " + missing;
    }
}
