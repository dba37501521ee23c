/*
 * Abstract connection whose input, output and close all go through the TLS protocol supplied by
 * the subclass. It also defines the builder contract TlsConnections uses to fill any subclass with
 * host, port, socket, protocol and peer certificate.
 */
package app.eid.connection;

import org.bouncycastle.tls.TlsProtocol;
import org.bouncycastle.tls.crypto.TlsCertificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import eid.client.SocketHolder;

public abstract class TlsConnectionBase extends SocketHolder {
    /**
     * The certificate received from peer during handshake.
     *
     * @return certificate
     */
    public abstract TlsCertificate getPeerCertificate();

    abstract TlsProtocol getTlsProtocol();

    @Override
    public void close() throws IOException {
        // Ends the TLS session itself, unlike TlsProtocolSocket.close, which only logs.
        getTlsProtocol().close();
    }

    @Override
    public InputStream getInputStream() {
        return getTlsProtocol().getInputStream();
    }

    @Override
    public OutputStream getOutputStream() {
        return getTlsProtocol().getOutputStream();
    }

    /**
     * Setters return the builder for chaining; configureBuilder in TlsConnections calls all five
     * before build.
     */
    interface TlsConnectionBuilder<T> {
        TlsConnectionBuilder<? extends T> tlsProtocol(TlsProtocol tlsProtocol);

        TlsConnectionBuilder<? extends T> peerCertificate(TlsCertificate peerCertificate);

        TlsConnectionBuilder<? extends T> socket(Socket socket);

        TlsConnectionBuilder<? extends T> port(int port);

        TlsConnectionBuilder<? extends T> host(String host);
    }
}
