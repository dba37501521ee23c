/*
 * Receives the server's certificate chain during the TLS handshake, checks the server's own
 * certificate with a CertificateVerifier bound to the expected host name, and keeps it for later
 * retrieval. getCertificate succeeds only after notifyServerCertificate has passed verification,
 * so callers must wait until the handshake is done.
 */
package app.eid.connection;

import org.bouncycastle.tls.CertificateRequest;
import org.bouncycastle.tls.TlsAuthentication;
import org.bouncycastle.tls.TlsCredentials;
import org.bouncycastle.tls.TlsServerCertificate;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

import java.io.IOException;

class CertificateAuthentication implements TlsAuthentication {

    private final BcTlsCrypto crypto;
    /**
     * Null until verification succeeds; a failed check leaves it null because the assignment comes
     * after verify.
     */
    private TlsCertificate certificate;
    private final CertificateVerifier verifier;

    CertificateAuthentication(BcTlsCrypto crypto, String hostname) {
        this.crypto = crypto;
        this.verifier = new CertificateVerifier(hostname);
    }

    private static BcServerCertificate wrapCertificate(BcTlsCrypto crypto, TlsCertificate tlsCertificate) throws IOException {
        return new BcServerCertificate(crypto, tlsCertificate);
    }

    private static BcServerCertificate[] wrapCertificates(final BcTlsCrypto crypto,
                                                          TlsCertificate... tlsCertificates) throws IOException {
        BcServerCertificate[] certificates = new BcServerCertificate[tlsCertificates.length];
        for (int i = 0; i < tlsCertificates.length; ++i) {
            certificates[i] = wrapCertificate(crypto, tlsCertificates[i]);
        }
        return certificates;
    }

    TlsCertificate getCertificate() {
        TlsCertificate certificate = this.certificate;
        if (certificate == null) {
            throw new IllegalStateException("Cannot retrieve certificates before tls connection is established");
        }
        return certificate;
    }

    public TlsCredentials getClientCredentials(CertificateRequest certificateRequest) {
        // Returns null, so no client certificate is offered when the server asks for one.
        return null;
    }

    public void notifyServerCertificate(TlsServerCertificate certificate) throws IOException {
        // Every certificate in the list is re-encoded, though only index 0 is checked; an empty
        // list would make that index throw ArrayIndexOutOfBoundsException.
        BcServerCertificate[] certificates = wrapCertificates(crypto, certificate.getCertificate().getCertificateList());
        // The first certificate in the chain is the server's own certificate
        BcServerCertificate serverCertificate = certificates[0];

        verifier.verify(serverCertificate);
        this.certificate = serverCertificate;
    }
}
