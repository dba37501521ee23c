package eidbackend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the eID backend that app.mobileauth.MobileAuthenticator talks to (REST, GET only,
 * JSON). It listens on loopback and keeps one session per mobile token it was given:
 * <ul>
 * <li>{@code GET mobile/start/{mobileToken}}: the mobile context; the mobile session token is
 * derived from the mobile token and the start count, the TC-token URL base from the eID server's
 * address; an unknown token gets 400 {@code {"code":20002}}, a token without tries 400
 * {@code {"code":40001}}.</li>
 * <li>{@code GET mobile/refresh/{mobileSessionToken}}: the refresh address that the eID server
 * names after its run: the document type once the run was reported done, else 400
 * {@code {"code":50004}}; an unknown session 400 {@code {"code":20003}}.</li>
 * <li>{@code GET mobile/result/{mobileSessionToken}}: the result token, derived from the session
 * token, once the refresh address was answered; else 400 {@code {"code":20003}}.</li>
 * <li>{@code GET feature/eid/bribetec/{mobileSessionToken}}: as the eService, the TC token of the
 * session: the eID server's address, its PSK session, and the session's refresh address.</li>
 * </ul>
 */
public final class EidBackendStandIn {
    private static final int TRIES = 3;

    private final HttpServer server;
    private final String eidServerUrl;
    private final String pskIdentity;
    private final byte[] psk;
    /** The session whose TC token names the eID server's PSK session. */
    private volatile String pskSession;
    private final Gson gson = new Gson();
    private final Map<String, Integer> triesLeft = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    /** One started session: its token, the document type of a finished eID run, and whether it was answered. */
    static final class Session {
        final String mobileToken;
        volatile String documentType;
        volatile boolean refreshed;

        Session(String mobileToken) {
            this.mobileToken = mobileToken;
        }
    }

    private EidBackendStandIn(String eidServerUrl, String pskIdentity, byte[] psk) throws IOException {
        this.eidServerUrl = eidServerUrl;
        this.pskIdentity = pskIdentity;
        this.psk = psk;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mobile/", this::handle);
        server.createContext("/feature/eid/bribetec/", this::tcToken);
    }

    /** Starts on a free loopback port; the TC-token URLs it hands out start with {@code eidServerUrl}. */
    public static EidBackendStandIn start(String eidServerUrl) throws IOException {
        return start(eidServerUrl, null, null);
    }

    /**
     * Starts on a free loopback port as the eService too: its TC tokens name the eID server at
     * {@code eidServerUrl} and the PSK session that the eID server holds for it.
     */
    public static EidBackendStandIn start(String eidServerUrl, String pskIdentity, byte[] psk) throws IOException {
        EidBackendStandIn backend = new EidBackendStandIn(eidServerUrl, pskIdentity, psk);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL, ending with "/", that the app appends its paths to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Makes the mobile token known, with its tries. */
    public void addMobileToken(String mobileToken) {
        triesLeft.put(mobileToken, TRIES);
    }

    /** The refresh address of a session, as the eID server names it to the client. */
    public String refreshAddress(String mobileSessionToken) {
        return baseUrl() + "mobile/refresh/" + mobileSessionToken;
    }

    /** The eID server reports the run of a session done, with the card's document type. */
    public void eidRunDone(String mobileSessionToken, String documentType) {
        Session session = sessions.get(mobileSessionToken);
        if (session != null) {
            session.documentType = documentType;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        // "", "mobile", action, token
        if (!"GET".equals(exchange.getRequestMethod()) || parts.length != 4) {
            send(exchange, 404, Collections.singletonMap("code", 404));
            return;
        }
        String token = parts[3];
        switch (parts[2]) {
            case "start":
                start(exchange, token);
                return;
            case "refresh":
                refresh(exchange, token);
                return;
            case "result":
                result(exchange, token);
                return;
            default:
                send(exchange, 404, Collections.singletonMap("code", 404));
        }
    }

    private void start(HttpExchange exchange, String mobileToken) throws IOException {
        Integer tries = triesLeft.get(mobileToken);
        if (tries == null) {
            send(exchange, 400, Collections.singletonMap("code", 20002));
            return;
        }
        if (tries <= 0) {
            send(exchange, 400, Collections.singletonMap("code", 40001));
            return;
        }
        triesLeft.put(mobileToken, tries - 1);
        String mobileSessionToken = "mst-" + digest(mobileToken + "/" + (TRIES - tries));
        sessions.put(mobileSessionToken, new Session(mobileToken));

        Map<String, Object> eid = new LinkedHashMap<>();
        eid.put("eserviceURL", psk != null ? baseUrl() : eidServerUrl.endsWith("/") ? eidServerUrl : eidServerUrl + "/");
        eid.put("accessType", "PIN");
        eid.put("bribeTecTriesLeft", tries);
        Map<String, Object> features = new LinkedHashMap<>();
        features.put("eid", eid);
        features.put("transactionInfo", Collections.singletonMap("businessUseCase", "IDENTIFICATION " + mobileToken));
        Map<String, Object> context = new LinkedHashMap<>();
        context.put("serviceProviderName", "Valvidex Ident");
        context.put("mobileSessionToken", mobileSessionToken);
        context.put("requiresUserConsent", false);
        context.put("completionConditions", Collections.singletonList(Collections.singletonList("EID")));
        context.put("featureContexts", features);
        send(exchange, 200, context);
    }

    /** The eID server reports its run of the PSK session done, with the card's document type. */
    public void eidServerRunDone(String documentType) {
        eidRunDone(pskSession, documentType);
    }

    private void tcToken(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String mobileSessionToken = path.substring(path.lastIndexOf('/') + 1);
        if (psk == null || !sessions.containsKey(mobileSessionToken)) {
            send(exchange, 404, Collections.singletonMap("code", 404));
            return;
        }
        pskSession = mobileSessionToken;
        StringBuilder pskHex = new StringBuilder();
        for (byte b : psk) {
            pskHex.append(String.format("%02x", b));
        }
        byte[] bytes = ("<TCTokenType><ServerAddress>" + eidServerUrl + "</ServerAddress><SessionIdentifier>" + pskIdentity
                + "</SessionIdentifier><RefreshAddress>" + refreshAddress(mobileSessionToken) + "</RefreshAddress>"
                + "<Binding>urn:liberty:paos:2006-08</Binding><PathSecurity-Protocol>urn:ietf:rfc:4279</PathSecurity-Protocol>"
                + "<PathSecurity-Parameters><PSK>" + pskHex + "</PSK></PathSecurity-Parameters></TCTokenType>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void refresh(HttpExchange exchange, String mobileSessionToken) throws IOException {
        Session session = sessions.get(mobileSessionToken);
        if (session == null) {
            send(exchange, 400, Collections.singletonMap("code", 20003));
        } else if (session.documentType == null) {
            send(exchange, 400, Collections.singletonMap("code", 50004));
        } else {
            session.refreshed = true;
            send(exchange, 200, Collections.singletonMap("documentType", session.documentType));
        }
    }

    private void result(HttpExchange exchange, String mobileSessionToken) throws IOException {
        Session session = sessions.get(mobileSessionToken);
        if (session == null || !session.refreshed) {
            send(exchange, 400, Collections.singletonMap("code", 20003));
            return;
        }
        send(exchange, 200, Collections.singletonMap("resultToken", "rt-" + digest(session.mobileToken + "#" + mobileSessionToken)));
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("x-authada-tracking-id", "trk-" + digest(exchange.getRequestURI().getPath()));
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String digest(String value) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : Arrays.copyOf(hash, 8)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
