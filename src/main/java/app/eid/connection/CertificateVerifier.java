/*
 * Checks a server certificate once the TLS layer hands it over: it converts the Bouncy Castle
 * certificate to a JCA X509Certificate, then verifies in turn the host name, the validity period
 * at the current time and the public key strength. Any failure surfaces as an IOException, which
 * propagates out of CertificateAuthentication.notifyServerCertificate.
 */
package app.eid.connection;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.est.jcajce.JsseDefaultHostnameAuthorizer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tls.ClientCertificateType;
import org.bouncycastle.tls.SignatureAlgorithm;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Collections;

class CertificateVerifier {

    private final JsseDefaultHostnameAuthorizer hostnameAuthorizer;
    private final String hostname;

    CertificateVerifier(String hostname) {
        this.hostname = hostname;
        hostnameAuthorizer = new JsseDefaultHostnameAuthorizer(Collections.emptySet());
    }

    /**
     * The authorizer matches the certificate against the host name given at construction.
     */
    private void verifyHostname(X509Certificate x509Certificate) throws IOException {
        if (!hostnameAuthorizer.verify(hostname, x509Certificate)) {
            throw new IOException("Hostname validation failed");
        }
    }

    void verify(BcServerCertificate bcServerCertificate) throws IOException {
        try {
            X509Certificate x509Certificate =
                    new JcaX509CertificateConverter()
                            .setProvider(new BouncyCastleProvider())
                            .getCertificate(new X509CertificateHolder(bcServerCertificate.getCertificate()));

            verifyHostname(x509Certificate);
            checkValidity(x509Certificate);
            checkPublicKey(bcServerCertificate);
        } catch (CertificateException e) {
            throw new IOException("Failed to convert to x509certificate", e);
        }
    }

    void checkPublicKey(BcServerCertificate certificate) throws IOException {
        boolean validPublicKey = false;
        // The key type comes from the certificate's legacy signature algorithm mapped to a
        // ClientCertificateType.
        short keyType = SignatureAlgorithm.getClientCertificateType(certificate.getLegacySignatureAlgorithm());
        // Any other key type matches no case, leaves validPublicKey false and is rejected.
        switch (keyType) {
            case ClientCertificateType.ecdsa_sign:
                ASN1ObjectIdentifier curveOid = ASN1ObjectIdentifier.getInstance(
                        certificate.getCertificate().getSubjectPublicKeyInfo().getAlgorithm().getParameters());
                // An EC key passes only when its named-curve OID is in
                // TlsAlgorithms.preferredCurveOids.
                if (TlsAlgorithms.preferredCurveOids.contains(curveOid)) {
                    validPublicKey = true;
                }
                break;
            case ClientCertificateType.rsa_sign:
                // Example: a 2048-bit modulus fails, while a 3072- or 4096-bit one passes.
                if (certificate.getPubKeyRSA().getModulus().bitLength() >= 3072) {
                    validPublicKey = true;
                }
                break;
        }
        if (!validPublicKey) {
            throw new IOException("Unsupported Public Key");
        }

    }

    void checkValidity(X509Certificate x509Certificate) throws IOException {
        try {
            // With no argument this checks against the current time.
            x509Certificate.checkValidity();
        } catch (CertificateExpiredException | CertificateNotYetValidException e) {
            throw new IOException("Certificate is not valid", e);
        }
    }


}
