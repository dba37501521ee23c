package common;

/**
 * Takes the app's answer to a callback of the card flow (PIN, CAN, new PIN, agreed rights).
 */
public interface CertificateDescription {
    void set(Object value);
}
