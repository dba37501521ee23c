package messages;

/**
 * The DIDName of a DIDAuthenticate request: the secret the EAC runs with.
 */
public enum DidName {
    PIN,
    CAN,
    PUK
}
