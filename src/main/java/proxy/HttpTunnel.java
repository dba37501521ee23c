/*
 * Opens an HTTP CONNECT tunnel through a configured proxy over a socket that is already connected.
 * create() reads the proxy settings from system properties and returns null when no proxy is
 * configured, so callers must check the result before use. tunnel() sends a CONNECT request for
 * the socket's address and port, with a Basic Proxy-Authorization header when credentials exist,
 * and fails unless the proxy answers 200.
 */
package proxy;

import http.HttpClient;
import http.RequestBuilder;

import org.bouncycastle.util.encoders.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import eid.client.SocketHolder;

import org.apache.http.HttpException;

import static java.lang.String.format;

public final class HttpTunnel {

    private final ProxyConfig config;

    private HttpTunnel(final ProxyConfig config) {
        this.config = config;
    }

    private static void connect(
        final SocketHolder socket, final ProxyConfig.Credentials credentials
    ) throws TunnelException {
        try {
            final var connectRequest = new RequestBuilder().connect()
                .setPath(format("%s:%d", socket.getAddress(), socket.getPort()));
            if (credentials != null) {
                connectRequest.header("Proxy-Authorization", proxyAuthHeader(credentials));
            }
            final var req = connectRequest.setBody(Optional.empty()).build();
            // The request is executed on the supplied socket rather than on a new connection.
            final var resp = new HttpClient(socket).execute(req);
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (resp.getStatusLine().getStatusCode() != 200) {
                throw new TunnelException("failed connect request");
            }
        } catch (IOException | HttpException exception) {
            // I/O and HTTP protocol errors are wrapped so that callers handle a single
            // TunnelException type.
            throw new TunnelException("failed retrieve streams", exception);
        }
    }

    private static String proxyAuthHeader(final ProxyConfig.Credentials credentials) {
        // Basic scheme: the value is base64 of username:password in UTF-8, so user a with password
        // b gives Basic YTpi.
        return format("Basic %s",
            Base64.toBase64String(
                format("%s:%s", credentials.getUsername(), credentials.getPassword())
                    .getBytes(StandardCharsets.UTF_8)
            )
        );
    }

    public static HttpTunnel create() {
        return forConfig(ProxyConfig.load().orElse(null));
    }

    static HttpTunnel forConfig(final ProxyConfig proxyConfig) {
        // A missing config maps to a null tunnel rather than to an instance without a proxy.
        return Optional.ofNullable(proxyConfig).map(HttpTunnel::new).orElse(null);
    }

    public void tunnel(final SocketHolder socket) throws TunnelException {
        // CONNECT is written on the existing connection, so an unconnected socket is rejected up
        // front as a caller error.
        if (!socket.isConnected2()) {
            throw new IllegalStateException("connection is expected to be connected");
        }
        // Credentials may be null, and in that case no authorization header is sent.
        connect(socket, config.getCredentials());
    }

    public ProxyConfig getConfig() {
        return this.config;
    }

}
