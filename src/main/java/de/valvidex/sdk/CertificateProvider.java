package de.valvidex.sdk;

/**
 * Supplies the client certificate and its private key for mutual TLS with the backend.
 */
public interface CertificateProvider {

    /** Whether a client certificate is to be used at all. */
    boolean featureCertificate();

    /** The certificate chain, DER or PEM, as bytes. */
    byte[] provideCertificateBytestream();

    /** The PKCS#8 private key as bytes. */
    byte[] providePrivateKeyBytestream();
}
