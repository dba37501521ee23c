/*
 * Lists the extra personal fields a caller can be asked for, singly or as a pair.
 */
package app.callbacks;

public enum AdditionalField {
    BIRTH_NAME,
    NATIONALITY,
    BIRTH_NAME_AND_NATIONALITY
}
