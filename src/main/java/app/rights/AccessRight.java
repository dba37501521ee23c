/*
 * Maps each access right to one bit within a five-byte access-rights field, which
 * AccessRightsCodec uses to encode and decode rights.
 */
package app.rights;

public enum AccessRight {
    AGE_VERIFICATION(1, 5),
    PLACE_VERIFICATION(2, 5),
    RESTRICTED_ID(3, 5),
    DOCUMENT_TYPE(1, 4),
    ISSUING_STATE(2, 4),
    DATE_OF_EXPIRY(3, 4),
    GIVEN_NAMES(4, 4),
    FAMILY_NAMES(5, 4),
    ARTISTIC_NAME(6, 4),
    ACADEMIC_TITLE(7, 4),
    DATE_OF_BIRTH(8, 4),
    PLACE_OF_BIRTH(1, 3),
    NATIONALITY(2, 3),
    BIRTH_NAME(5, 3),
    PLACE_OF_RESIDENCE(1, 2),
    RESIDENCE_PERMIT_I(3, 2);
    private final int byteNumber;
    private final int bitNumber;

    /**
     * The arguments are (bit, byte), so AGE_VERIFICATION(1, 5) is bit 1 of byte 5, and both
     * numbers are 1-based.
     */
    AccessRight(int bitNumber, int byteNumber) {
        this.bitNumber = bitNumber;
        this.byteNumber = byteNumber;
    }

    int getByteNumber() {
        return byteNumber;
    }

    int getBitNumber() {
        return bitNumber;
    }
}
