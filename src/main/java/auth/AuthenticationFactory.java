/*
 * Public entry point returning the encrypted-nonce command built by EncryptedNonceStep.
 */
package auth;

import card.apdu.CommandApdu;

public final class AuthenticationFactory {
    public CommandApdu createEncryptedNonceStep() {
        return EncryptedNonceStep.build();
    }
}
