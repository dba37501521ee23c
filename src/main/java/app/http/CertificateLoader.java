/*
 * Supplies client TLS key material from the provider held in the static SdkConfig field: a
 * certificate chain parsed from its bytes and an RSA private key decoded from PKCS#8. Each method
 * reads the field anew and returns null when no provider is set or it reports the feature as off,
 * so callers must handle a missing chain or key.
 */
package app.http;

import de.valvidex.sdk.CertificateProvider;
import de.valvidex.sdk.SdkConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

public class CertificateLoader {

  /**
   * Load the certificate chain.
   *
   * @return the certificate chain.
   */
  public X509Certificate[] loadCertificateChain() throws IOException, CertificateException {
    CertificateProvider provider = SdkConfig.frontCertProvider;
    if (provider != null && provider.featureCertificate()) {
      CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
      X509Certificate[] certificateChain;
      try (InputStream chainStream = new ByteArrayInputStream(provider.provideCertificateBytestream())) {
         // generateCertificates reads every certificate from the stream, so the returned chain
         // keeps the client certificate followed by any intermediates.
         certificateChain = certFactory.generateCertificates(chainStream).toArray(new X509Certificate[0]);
      }
      // The array keeps the order of the certificates in the stream, which is the order a key
      // manager reports to the TLS peer.
      return certificateChain;
    }
    return null;
  }


  /**
   * Load the private key.
   *
   * @return the private key.
   */
  public PrivateKey loadPrivateKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
    CertificateProvider provider = SdkConfig.frontCertProvider;
    if (provider != null && provider.featureCertificate()) {
      byte[] privateKeyContent = provider.providePrivateKeyBytestream();
      // Only RSA keys are accepted, and a PKCS#8 blob for another algorithm makes generatePrivate
      // throw InvalidKeySpecException.
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyContent));
    }
    return null;
  }
}
