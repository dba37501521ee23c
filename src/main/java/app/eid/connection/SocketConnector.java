/*
 * Opens a TCP socket to a target, either directly or through an HTTP tunnel, retrying failed
 * connects with a pause between attempts. connect picks the route and turns IO and tunnel failures
 * into BribeTecException. connectWithRetries makes the attempts and wraps the connected socket in
 * a BaseConnection that records the target's host and port even when the socket leads to the
 * proxy.
 */
package app.eid.connection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

import eid.client.ToggleMode;
import eid.client.SocketHolder;
import eid.client.BribeTecException;
import proxy.HttpTunnel;
import proxy.TunnelException;

abstract class SocketConnector {

    private static final x9.Slf4jLogger log = x9.Slf4jLoggers.getLogger(SocketConnector.class);

    private static SocketConnector.SocketConnection connectWithRetries(
            InetSocketAddress address, SocketFactory socketFactory, int connectionTimeoutMs, InetSocketAddress realAddress, int retries, long retryInterval) throws IOException {
        Socket socket = createSocket(socketFactory, connectionTimeoutMs);
        boolean couldNotConnect = true;
        // The loop makes retries - 1 attempts; with the final attempt below, retries = 3 gives 3
        // tries in all, and 0 or 1 gives a single try.
        int maxTry = Math.max(retries - 1, 0);
        // An interrupted thread stops retrying; sleepQuietly restores the interrupt flag, so an
        // interrupted pause ends the loop once the new socket is made.
        for (int retry = 0; retry < maxTry && couldNotConnect && !Thread.currentThread().isInterrupted(); retry++) {
            try {
                socket.connect(realAddress, connectionTimeoutMs);
                couldNotConnect = false;
            } catch (IOException e) {
                log.j("Failed to connect, retrying after {} ms", retryInterval, e);
                sleepQuietly(retryInterval);
                // a failed connect closes the socket, so the next try needs a new one
                socket = createSocket(socketFactory, connectionTimeoutMs);
            }
        }
        // Runs whenever the loop did not connect, including when it ran zero times because retries
        // was at most 1 or the thread was already interrupted.
        if (couldNotConnect) socket.connect(realAddress, connectionTimeoutMs);
        /* Only reached once the socket is connected; a failed last attempt throws */
        return BaseConnection
                .builder()
                .setHost(address.getHostName())
                .setPort(address.getPort())
                .setSocket(socket)
                .build();
    }

    static SocketHolder connect(
            HttpTunnel httpTunnel,
            SocketFactory socketFactory,
            int connectionTimeoutMs,
            int connectionRetries,
            long connectionRetryInterval,
            ToggleMode httpProxyMode,
            InetSocketAddress targetAddress)
            throws BribeTecException {
        try {
            /* Connect to the tunnel instead of the targetAddress */
            if (httpProxyMode == ToggleMode.ENABLE && httpTunnel != null) {
                // The socket goes to the tunnel's configured address, while the BaseConnection
                // still reports targetAddress.
                SocketConnection connection = connectWithRetries(targetAddress, socketFactory, connectionTimeoutMs, httpTunnel.getConfig().getAddress(), connectionRetries, connectionRetryInterval);
                /* Tunnel to the target through the socket */
                httpTunnel.tunnel(connection);
                return connection;
            } else {
                return connectWithRetries(targetAddress, socketFactory, connectionTimeoutMs, targetAddress, connectionRetries, connectionRetryInterval);
            }
        } catch (IOException e) {
            throw new BribeTecException("Failed to create connection", e);
        } catch (TunnelException e) {
            throw new BribeTecException("Failed to use http proxy", e);
        }
    }

    private static Socket createSocket(SocketFactory socketFactory, int connectionTimeoutMs) throws IOException {
        Socket socket = socketFactory.createSocket();
        socket.setKeepAlive(true);
        // The same timeout bounds both the connect call and each later blocking read.
        socket.setSoTimeout(connectionTimeoutMs);
        return socket;
    }

    private static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            log.q("Sleep interrupted", e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * connectWithRetries returns this type as a BaseConnection.
     */
    abstract static class SocketConnection extends SocketHolder {
    }
}
