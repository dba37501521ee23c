package app.eid.connection;

import de.authada.org.bouncycastle.tls.TlsClient;
import de.authada.org.bouncycastle.tls.crypto.TlsCertificate;

interface EidTlsClient extends TlsClient {
    TlsCertificate getServerCertificate();
}
