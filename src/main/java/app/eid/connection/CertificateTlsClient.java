/*
 * Configures a Bouncy Castle TLS client for servers that present certificates: the handshake is
 * limited to TLS 1.2 and eight ECDHE suites with AES, the target host is sent as SNI, and ECDSA
 * and RSA signatures with SHA-512, SHA-384 and SHA-256 are advertised. Group and signature lists
 * are built through TlsAlgorithms. Server certificate checks go to one CertificateAuthentication
 * created per client, and getServerCertificate reads its result, so it works only after the
 * handshake has verified the server.
 */
package app.eid.connection;

import org.bouncycastle.tls.CipherSuite;
import org.bouncycastle.tls.DefaultTlsClient;
import org.bouncycastle.tls.DefaultTlsDHGroupVerifier;
import org.bouncycastle.tls.DefaultTlsKeyExchangeFactory;
import org.bouncycastle.tls.HashAlgorithm;
import org.bouncycastle.tls.NameType;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.ServerName;
import org.bouncycastle.tls.SignatureAlgorithm;
import org.bouncycastle.tls.TlsAuthentication;
import org.bouncycastle.tls.TlsDHGroupVerifier;
import org.bouncycastle.tls.TlsKeyExchangeFactory;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

final class CertificateTlsClient extends DefaultTlsClient implements EidTlsClient {

    private static final ProtocolVersion protocolVersion = ProtocolVersion.TLSv12;
    private static final int[] cipherSuites = new int[]{
            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384,
            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256,
            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256
    };
    private final CertificateAuthentication authentication;
    private final String serverName;

    private static final Short[] hashAlgorithms = new Short[]{
            HashAlgorithm.sha512,
            HashAlgorithm.sha384,
            HashAlgorithm.sha256
    };

    private static final Short[] signatureAlgorithms = new Short[]{
            SignatureAlgorithm.ecdsa,
            SignatureAlgorithm.rsa
    };

    CertificateTlsClient(BcTlsCrypto crypto, String serverName) {
        super(crypto);
        this.serverName = serverName;
        this.authentication = new CertificateAuthentication(crypto, serverName);
    }

    @Override
    public TlsCertificate getServerCertificate() {
        return authentication.getCertificate();
    }

    @Override
    public TlsAuthentication getAuthentication() {
        return authentication;
    }

    @Override
    public int[] getCipherSuites() {
        // A copy is returned so the shared static array cannot be altered through the result.
        return cipherSuites.clone();
    }

    @Override
    public Hashtable getClientExtensions() throws IOException {
        // The superclass builds the default extensions first; the groups returned by
        // TlsAlgorithms.addSupportedGroups are then kept in the inherited supportedGroups field.
        Hashtable clientExtensions = super.getClientExtensions();
        this.supportedGroups = TlsAlgorithms.addSupportedGroups(clientExtensions);
        return clientExtensions;
    }

    @Override
    public TlsDHGroupVerifier getDHGroupVerifier() {
        // The second argument is the minimum accepted prime size in bits for Diffie-Hellman
        // groups, 3072 here.
        return new DefaultTlsDHGroupVerifier(new Vector(Collections.singleton(TlsAlgorithms.supportedGroupIds)), 3072);
    }

    @Override
    public TlsKeyExchangeFactory getKeyExchangeFactory() {
        return new DefaultTlsKeyExchangeFactory();
    }

    @Override
    public ProtocolVersion[] getProtocolVersions() {
        // Yields an array holding only TLS 1.2, so no other version is offered.
        return protocolVersion.only();
    }

    @Override
    protected Vector getSNIServerNames() {
        Vector<ServerName> serverNames = new Vector<>();
        // A single host_name entry carrying the server name encoded as UTF-8.
        serverNames.add(new ServerName(NameType.host_name, serverName.getBytes(StandardCharsets.UTF_8)));
        return serverNames;
    }

    @Override
    protected Vector getSupportedSignatureAlgorithms() {
        // Passes the signature and hash algorithms in their listed order, using the crypto of the
        // active TLS context.
        return TlsAlgorithms.signatureAlgorithms(this.context.getCrypto(), Arrays.asList(signatureAlgorithms), Arrays.asList(hashAlgorithms));
    }

}
