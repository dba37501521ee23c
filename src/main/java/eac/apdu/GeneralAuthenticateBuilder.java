/*
 * Builds the General Authenticate command APDU from one ephemeral public key. The key is tracked
 * by bit 0 of missingFlags. The setter clears that bit, and calling it a second time throws. Build
 * throws until the bit is cleared, then passes the key to GeneralAuthenticateCommand.buildCommand.
 */
package eac.apdu;

import card.apdu.CommandApdu;

import passport.security.EncodedPublicKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class GeneralAuthenticateBuilder {
    private EncodedPublicKey ephemeralPublicKey;

    /**
     * A bit-set to keep track of which attributes are yet to be set.
     *
     * @apiNote
     *  There is a bit for each attribute that needs to be set.
     */
    private long missingFlags = 1L;

    /**
     * Throws IllegalStateException when the attribute was already set, so each setter can succeed
     * at most once per builder instance.
     */
    private static void checkNotSet(boolean alreadySet, String attributeName) {
        if (alreadySet) {
            throw new IllegalStateException("Builder of generalAuthenticate is strict, attribute is already set: "
                    .concat(attributeName));
        }
    }

    private void checkAllSet() {
        if (missingFlags != 0) {
            throw new IllegalStateException(missingAttributesMessage());
        }
    }

    private boolean isEphemeralPublicKeySet() {
        // Bit 0 cleared means the key is set; missingFlags starts at 1, so this is false until
        // setEphemeralPublicKey succeeds.
        return (missingFlags & 0x1L) == 0;
    }

    private String missingAttributesMessage() {
        List<String> attributes = new ArrayList<>();
        if (!isEphemeralPublicKeySet()) {
            attributes.add("ephemeralPublicKey");
        }

        return "Cannot build generalAuthenticate, some of required attributes are not set "
                + attributes;
    }

    public CommandApdu build() {
        checkAllSet();

        return GeneralAuthenticateCommand.buildCommand(ephemeralPublicKey);
    }

    public final GeneralAuthenticateBuilder setEphemeralPublicKey(EncodedPublicKey ephemeralPublicKey) {
        checkNotSet(isEphemeralPublicKeySet(), "ephemeralPublicKey");
        this.ephemeralPublicKey = Objects.requireNonNull(ephemeralPublicKey, "ephemeralPublicKey");

        // The bit is cleared only after requireNonNull passes, so a null key throws and leaves the
        // builder unset and still usable.
        missingFlags &= ~0x1L;

        return this;
    }
}
