/*
 * Common TLS client view that also yields the server certificate once the handshake has checked
 * it.
 */
package app.eid.connection;

import org.bouncycastle.tls.TlsClient;
import org.bouncycastle.tls.crypto.TlsCertificate;

interface EidTlsClient extends TlsClient {
    TlsCertificate getServerCertificate();
}
