package app.rallalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import app.eid.connection.EidServerConnection;
import app.eid.connection.EidServerConnectionBuilder;
import eidserver.EidServerStandIn;
import http.HttpClient;

public class PaosConnectionTest {

    private static final byte[] PSK = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void postsPaosOverPskTlsToTheEidServer() throws Exception {
        try (EidServerStandIn server = new EidServerStandIn("session-1", PSK, request -> "<answer>" + request.length() + "</answer>")) {
            EidServerConnection connection = new EidServerConnectionBuilder()
                .setConnectionTimeoutMs(5000)
                .setConnectionRetries(1)
                .setConnectionRetryInterval(10)
                .setTargetAddress(new InetSocketAddress("localhost", server.getPort()))
                .setId("session-1")
                .setPreSharedKey(PSK)
                .build();
            PaosClient client = new PaosClient(new HttpClient(connection), "/paos");
            assertEquals("<answer>5</answer>", client.exchange("<a/>x"));
            assertEquals("<answer>6</answer>", client.exchange("<b/>xy"));
            assertEquals(2, server.getReceived().size());
            assertTrue(connection.getPeerCertificate() != null);
            connection.close();
        }
    }
}
