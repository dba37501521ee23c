/*
 * Builds the MSE Set AT command APDU from a cryptographic mechanism reference and a CA parameter
 * id. Both are required: missingFlags starts at 0x3, with bit 0 for the reference and bit 1 for
 * the id. Each setter throws if its bit is already cleared, and clears the bit after a null check.
 * Build throws until both bits are clear. The id is an Optional, so Optional.empty() counts as set
 * and leaves the id out of the command data.
 */
package eac.apdu;

import card.apdu.CommandApdu;

import app.auth.cvc.OidTaggedObject;

import java.util.Optional;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class MseSetAtBuilder {
    private OidTaggedObject cryptographicMechanismReference;
    /**
     * Raw Optional; when it holds a value, MseSetAtCommand casts that value to ASN1Encodable
     * before writing it.
     */
    private Optional caParameterId;

    /**
     * A bit-set to keep track of which attributes are yet to be set.
     *
     * @apiNote
     *  There is a bit for each attribute that needs to be set.
     */
    private long missingFlags = 0x3L;

    private boolean isCaParameterIdSet() {
        return (missingFlags & 0x2L) == 0;
    }

    private static void checkNotSet(boolean alreadySet, String attributeName) {
        if (alreadySet) {
            throw new IllegalStateException("Builder of mSESetAT is strict, attribute is already set: "
                    .concat(attributeName));
        }
    }

    private void checkAllSet() {
        if (missingFlags != 0) {
            throw new IllegalStateException(missingAttributesMessage());
        }
    }

    private boolean isCryptographicMechanismReferenceSet() {
        return (missingFlags & 0x1L) == 0;
    }

    /**
     * Names are listed in bit order, so flags of 0x3 give [cryptographicMechanismReference,
     * caParameterId].
     */
    private String missingAttributesMessage() {
        List<String> attributes = new ArrayList<>();
        if (!isCryptographicMechanismReferenceSet()) {
            attributes.add("cryptographicMechanismReference");
        }
        if (!isCaParameterIdSet()) {
            attributes.add("caParameterId");
        }

        return "Cannot build mSESetAT, some of required attributes are not set "
                + attributes;
    }

    /**
     * Declares IOException because MseSetAtCommand writes the fields through an ASN1OutputStream.
     */
    public CommandApdu build() throws IOException {
        checkAllSet();

        return MseSetAtCommand.buildCommand(cryptographicMechanismReference, caParameterId);
    }

    public final MseSetAtBuilder setCaParameterId(Optional caParameterId) {
        checkNotSet(isCaParameterIdSet(), "caParameterId");
        // A null Optional is rejected; pass Optional.empty() to omit the id.
        this.caParameterId = Objects.requireNonNull(caParameterId, "caParameterId");

        missingFlags &= ~0x2L;

        return this;
    }

    public final MseSetAtBuilder setCryptographicMechanismReference(OidTaggedObject cryptographicMechanismReference) {
        checkNotSet(isCryptographicMechanismReferenceSet(), "cryptographicMechanismReference");
        this.cryptographicMechanismReference = Objects.requireNonNull(cryptographicMechanismReference, "cryptographicMechanismReference");

        missingFlags &= ~0x1L;

        return this;
    }
}
