package eid.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A connected socket together with the host and port it was opened to. Streams and close default
 * to the socket's own; TLS connections override them.
 */
public abstract class SocketHolder {

    public abstract String getAddress();

    public abstract int getPort();

    public abstract Socket getSocket();

    public InputStream getInputStream() throws IOException {
        return getSocket().getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return getSocket().getOutputStream();
    }

    public void close() throws IOException {
        getSocket().close();
    }

    public boolean isConnected2() {
        return getSocket().isConnected();
    }
}
