package de.valvidex.sdk.util;

/** Error of a finished identification, handed to the result screen. */
public enum ResultErrorCode {
    IDnowErrorIdentificationFailed
}
