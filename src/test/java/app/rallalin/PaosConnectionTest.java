/*
 * Sends two PAOS exchanges through an HTTP proxy named by the http.proxyHost and http.proxyPort
 * system properties, and checks that they reach an EidServerStandIn through a CONNECT tunnel. A
 * relay thread acts as the proxy: it records the CONNECT line, answers 200 and then copies bytes
 * both ways. The server answers each request with its length, so the replies show what arrived.
 */
package app.rallalin;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import app.eid.connection.EidServerConnection;
import app.eid.connection.EidServerConnectionBuilder;
import eidserver.EidServerStandIn;
import http.HttpClient;

public class PaosConnectionTest {

    /**
     * The same 32-byte pre-shared key goes to both the server and the connection, together with
     * the id session-1.
     */
    private static final byte[] PSK = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    /**
     * System properties are process-wide, so the proxy settings are cleared after the test to keep
     * them from reaching other tests.
     */
    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void postsPaosThroughTheHttpProxyTunnel() throws Exception {
        List<String> connectRequests = new ArrayList<>();
        try (EidServerStandIn server = new EidServerStandIn("session-1", PSK, request -> "<answer>" + request.length() + "</answer>");
                ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread relay = new Thread(() -> relay(proxy, server.getPort(), connectRequests));
            relay.setDaemon(true);
            relay.start();
            System.setProperty("http.proxyHost", "localhost");
            System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));

            EidServerConnection connection = new EidServerConnectionBuilder()
                .setConnectionTimeoutMs(5000)
                .setConnectionRetries(1)
                .setConnectionRetryInterval(10)
                .setTargetAddress(new InetSocketAddress("localhost", server.getPort()))
                .setId("session-1")
                .setPreSharedKey(PSK)
                .build();
            PaosClient client = new PaosClient(new HttpClient(connection), "/paos");

            // <a/>x has 5 characters and <b/>xy has 6. Since the relay accepts one connection
            // only, the second answer shows that the tunnel was used again.
            assertEquals("<answer>5</answer>", client.exchange("<a/>x"));
            assertEquals("<answer>6</answer>", client.exchange("<b/>xy"));
            // The first CONNECT names the target host and port given to the builder, and the Host
            // header the server saw carries the same.
            assertEquals("CONNECT localhost:" + server.getPort() + " HTTP/1.1", connectRequests.get(0));
            assertEquals("localhost:" + server.getPort(), server.getHosts().get(0));
            connection.close();
        }
    }

    /** A one-connection HTTP proxy: answers CONNECT with 200, then passes bytes both ways. */
    private static void relay(ServerSocket proxy, int targetPort, List<String> connectRequests) {
        // Opens the target only after a client connects; both sockets close once the client side
        // stops sending and the forward copy returns.
        try (Socket client = proxy.accept(); Socket target = new Socket(InetAddress.getLoopbackAddress(), targetPort)) {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            // Reads the request head one byte at a time, so nothing past the blank line is taken
            // from the stream before the tunnel starts; ISO-8859-1 maps each byte to one
            // character.
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                head.write(in.read());
            }
            connectRequests.add(head.toString(StandardCharsets.ISO_8859_1).split("\r\n")[0]);
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            // The answer direction runs on its own thread while this thread copies the requests.
            Thread back = new Thread(() -> pipe(target, client));
            back.setDaemon(true);
            back.start();
            pipe(client, target);
        } catch (Exception e) {
            // the test's assertions report what went wrong
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            // transferTo returns once the source reaches end of stream.
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (Exception e) {
            // one side closed
        }
    }
}
