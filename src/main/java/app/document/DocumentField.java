/*
 * Enum constants naming the data fields of an identity document, such as MRZ, names, dates,
 * address and residence permit type.
 */
package app.document;

public enum DocumentField {

    MRZ,
    CAN,
    DATE_OF_ISSUE,
    AUTHORITY,
    ID_NUMBER_WITH_CHECK_DIGIT,
    NATIONALITY,
    ID_NUMBER,
    SURNAME,
    PLACE_OF_BIRTH,
    SEX,
    NATIONALITY_CODE,
    COMMENT,
    DATE_OF_EXPIRY,
    BIRTH_NAME,
    ADDRESS,
    DATE_OF_BIRTH,
    GIVEN_NAMES,
    TYPE_RESIDENCE_PERMIT
}
