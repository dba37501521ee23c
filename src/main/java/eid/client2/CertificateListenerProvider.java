package eid.client2;

/**
 * Gives the listener that the card flow asks for the PIN (and the CAN).
 */
public interface CertificateListenerProvider {
    CertificateListener getCertificateListener();
}
