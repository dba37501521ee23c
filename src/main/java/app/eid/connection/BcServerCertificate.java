/*
 * Re-parses a TLS certificate from its encoded bytes into the Bouncy Castle form and exposes the
 * decoded ASN.1 certificate, which CertificateVerifier needs for conversion and key checks.
 */
package app.eid.connection;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCertificate;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

import java.io.IOException;

public class BcServerCertificate extends BcTlsCertificate {
    BcServerCertificate(BcTlsCrypto crypto, TlsCertificate tlsCertificate) throws IOException {
        super(crypto, tlsCertificate.getEncoded());
    }

    @Override
    public Certificate getCertificate() { return this.certificate; }
}
