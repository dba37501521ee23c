package de.valvidex.sdk;

/**
 * Supplies a client certificate chain and its PKCS#8 RSA private key for the SDK's TLS
 * connections; the app sets one in {@link SdkConfig}.
 */
public interface CertificateProvider {
    boolean featureCertificate();

    byte[] provideCertificateBytestream();

    byte[] providePrivateKeyBytestream();
}
