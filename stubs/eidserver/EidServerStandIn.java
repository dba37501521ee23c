package eidserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.tls.Certificate;
import org.bouncycastle.tls.CipherSuite;
import org.bouncycastle.tls.PSKTlsServer;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.TlsCredentialedDecryptor;
import org.bouncycastle.tls.TlsPSKIdentityManager;
import org.bouncycastle.tls.TlsServerProtocol;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.tls.crypto.impl.bc.BcDefaultTlsCredentialedDecryptor;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

/**
 * Stand-in for the eID server: listens on loopback, speaks TLS 1.2 with the RSA_PSK cipher suites
 * (self-signed RSA-3072 certificate for "localhost", made at start) and answers each PAOS POST on
 * the one kept-alive connection with the next message that its {@link Conversation} gives.
 */
public final class EidServerStandIn implements AutoCloseable {

    /** Plays the server's half of the PAOS sequence: from the client's message to the next one. */
    public interface Conversation extends Function<String, String> {
    }

    private static final int[] CIPHER_SUITES = {
        CipherSuite.TLS_RSA_PSK_WITH_AES_256_CBC_SHA384,
        CipherSuite.TLS_RSA_PSK_WITH_AES_256_GCM_SHA384,
        CipherSuite.TLS_RSA_PSK_WITH_AES_128_CBC_SHA256,
        CipherSuite.TLS_RSA_PSK_WITH_AES_128_GCM_SHA256,
        CipherSuite.TLS_RSA_PSK_WITH_AES_256_CBC_SHA,
    };

    private final BcTlsCrypto crypto = new BcTlsCrypto(new SecureRandom());
    private final String identity;
    private final byte[] psk;
    private final Conversation conversation;
    private final ServerSocket serverSocket;
    private final Certificate certificate;
    private final AsymmetricKeyParameter privateKey;
    private final byte[] certificateDer;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final List<String> hosts = Collections.synchronizedList(new ArrayList<>());
    private final Thread thread;

    public EidServerStandIn(String identity, byte[] psk, Conversation conversation) throws Exception {
        this.identity = identity;
        this.psk = psk.clone();
        this.conversation = conversation;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(3072);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=localhost");
        long now = System.currentTimeMillis();
        X509CertificateHolder holder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 3_600_000L),
            new Date(now + 86_400_000L), name, keyPair.getPublic())
            .addExtension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.dNSName, "localhost")))
            .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()));
        this.certificateDer = holder.getEncoded();
        this.certificate = new Certificate(new TlsCertificate[] {crypto.createCertificate(certificateDer)});
        this.privateKey = PrivateKeyFactory.createKey(keyPair.getPrivate().getEncoded());
        this.serverSocket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        this.thread = new Thread(this::serve, "eid-server-stand-in");
        this.thread.setDaemon(true);
        this.thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** DER of the server's TLS certificate. */
    public byte[] getCertificate() {
        return certificateDer.clone();
    }

    /** The Host header of each request, in order. */
    public List<String> getHosts() {
        return new ArrayList<>(hosts);
    }

    /** The bodies the client posted, in order. */
    public List<String> getReceived() {
        return new ArrayList<>(received);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                socket.setSoTimeout(20_000);
                TlsServerProtocol protocol = new TlsServerProtocol(socket.getInputStream(), socket.getOutputStream());
                protocol.accept(new Server());
                exchange(protocol.getInputStream(), protocol.getOutputStream());
                protocol.close();
            } catch (IOException e) {
                // connection ended or handshake refused: wait for the next client
            }
        }
    }

    private void exchange(InputStream in, OutputStream out) throws IOException {
        while (true) {
            String head = readHead(in);
            if (head == null) {
                return;
            }
            int length = 0;
            // Only a Content-Length header sets the body size. A body sent with chunked transfer
            // coding, which an HTTP/1.1 server must accept, leaves length at 0, so the
            // conversation gets an empty string and the chunk lines are then read as if they were
            // the next request's head.
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                } else if (line.toLowerCase(Locale.ROOT).startsWith("host:")) {
                    hosts.add(line.substring(5).trim());
                }
            }
            byte[] body = in.readNBytes(length);
            String request = new String(body, StandardCharsets.UTF_8);
            received.add(request);
            String reply = conversation.apply(request);
            if (reply == null) {
                out.write("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                return;
            }
            byte[] replyBytes = reply.getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/vnd.paos+xml; charset=utf-8\r\nContent-Length: "
                + replyBytes.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(replyBytes);
            out.flush();
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            byte[] bytes = head.toByteArray();
            int n = bytes.length;
            if (n >= 4 && bytes[n - 4] == '\r' && bytes[n - 3] == '\n' && bytes[n - 2] == '\r' && bytes[n - 1] == '\n') {
                return new String(bytes, StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private final class Server extends PSKTlsServer {

        Server() {
            super(crypto, new TlsPSKIdentityManager() {
                @Override
                public byte[] getHint() {
                    return null;
                }

                @Override
                public byte[] getPSK(byte[] clientIdentity) {
                    return Arrays.equals(clientIdentity, identity.getBytes(StandardCharsets.UTF_8)) ? psk.clone() : null;
                }
            });
        }

        @Override
        protected int[] getSupportedCipherSuites() {
            return CIPHER_SUITES.clone();
        }

        @Override
        protected ProtocolVersion[] getSupportedVersions() {
            return ProtocolVersion.TLSv12.only();
        }

        @Override
        protected TlsCredentialedDecryptor getRSAEncryptionCredentials() {
            return new BcDefaultTlsCredentialedDecryptor(crypto, certificate, privateKey);
        }
    }
}
