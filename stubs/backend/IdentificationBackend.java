package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the identification backend that the SDK calls with the code (REST + JSON). It
 * listens on loopback only and keeps a state per token: the identifications it knows, with their
 * status, and the texts and animations it serves. Every answer is built from that state and the
 * request: the customer state of a known token with the settings given for it, 404 for an
 * unknown one. The events that the agent
 * side sends for a token go out on the identification's event connection ({@link EventSockets}).
 */
public final class IdentificationBackend {

    private static final String API = "/api/v1/";

    private final HttpServer server;
    private final EventSockets eventSockets;
    private static final Gson gson = new Gson();
    private final Map<String, Identification> identifications = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> texts = new ConcurrentHashMap<>();
    private final Map<String, String> animations = new ConcurrentHashMap<>();
    private final VideoStepHandlers videoSteps = new VideoStepHandlers();

    /** One identification: its token and where it stands. */
    static final class Identification {
        final String token;
        String status = "CREATED";
        boolean preEstablishVideoConnection;
        int positionInQueue = -1;
        int estimatedWaitingTime = -1;
        String mediaAccessToken;
        /** The identification's settings (SdkConfig field name to value), as the caller gave them. */
        final Map<String, Object> settings;

        Identification(String token, Map<String, Object> settings) {
            this.token = token;
            this.settings = settings;
        }
    }

    private IdentificationBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(API, this::handle);
        eventSockets = new EventSockets(port, server.getAddress().getPort(), identifications::containsKey);
    }

    /** Starts the stand-in on loopback; port 0 takes a free one. */
    public static IdentificationBackend start(int port) throws IOException {
        IdentificationBackend backend = new IdentificationBackend(port);
        backend.server.start();
        return backend;
    }

    public void stop() {
        eventSockets.close();
        server.stop(0);
    }

    /** The base URL for {@code valvidex.api.host}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + eventSockets.port() + "/";
    }

    /** The agent side sends an event (JSON) to the identification's event connection. */
    public void sendEvent(String token, String json) {
        eventSockets.add(token, json);
    }

    /** How many event connections (WebSocket) of the token stand. */
    public int eventConnections(String token) {
        return eventSockets.openConnections(token);
    }

    /** Creates an identification for the token, as the company's backend does before the user gets the code. */
    public void addIdentification(String token) {
        addIdentification(token, Collections.emptyMap());
    }

    /** Creates an identification with its settings, which the answer for the token carries. */
    public void addIdentification(String token, Map<String, Object> settings) {
        identifications.putIfAbsent(token, new Identification(token, new LinkedHashMap<>(settings)));
    }

    /** The agent side moves the identification on, e.g. to REQUESTED_CHAT. */
    public void setStatus(String token, String status) {
        identifications.get(token).status = status;
    }

    /** Where the customer waits: place in the queue and estimated waiting time. */
    public void setQueue(String token, int positionInQueue, int estimatedWaitingTime) {
        Identification identification = identifications.get(token);
        identification.positionInQueue = positionInQueue;
        identification.estimatedWaitingTime = estimatedWaitingTime;
    }

    /** The identification's status, e.g. CANCELED once the customer aborted it. */
    public String status(String token) {
        return identifications.get(token).status;
    }

    /** The state of the video ident steps (uploads, codes sent, chat, waiting list, e-signing). */
    public VideoStepHandlers videoSteps() {
        return videoSteps;
    }

    public void putText(String language, String key, String text) {
        texts.computeIfAbsent(language, l -> new ConcurrentHashMap<>()).put(key, text);
    }

    public void putAnimation(String name, String json) {
        animations.put(name, json);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(API.length());
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String[] parts = path.split("/");
            if (parts.length >= 3 && parts[0].equals("identifications") && identifications.containsKey(parts[1])
                    && videoSteps.handle(exchange, parts[1], path.substring(parts[0].length() + parts[1].length() + 2),
                    identifications.get(parts[1]).status)) {
                return;
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                post(exchange, parts);
            } else if (parts.length == 2 && parts[0].equals("identifications")) {
                Identification identification = identifications.get(parts[1]);
                if (identification == null) {
                    send(exchange, 404, error("IDENTIFICATION_NOT_FOUND"));
                } else {
                    send(exchange, 200, customer(identification));
                }
            } else if (path.equals("messages")) {
                String language = query.getOrDefault("lang", "");
                send(exchange, 200, texts.getOrDefault(language, Collections.emptyMap()));
            } else if (path.equals("animations")) {
                send(exchange, 200, animations);
            } else {
                send(exchange, 404, error("NOT_FOUND"));
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The SDK's actions on an identification (start, uploads, chat, codes, abort, ...): a known
     * token gets 200 and an empty object; an abort also ends the identification. Connecting the
     * call without an agent gets 409.
     */
    private void post(HttpExchange exchange, String[] parts) throws IOException {
        Identification identification = parts.length >= 3 && parts[0].equals("identifications")
                ? identifications.get(parts[1]) : null;
        if (identification == null) {
            send(exchange, 404, error("IDENTIFICATION_NOT_FOUND"));
            return;
        }
        exchange.getRequestBody().readAllBytes();
        if (parts[2].equals("connect") && !"REQUESTED_CHAT".equals(identification.status)) {
            // the call connects only while an agent has taken it
            send(exchange, 409, error("NO_AGENT_ASSIGNED"));
            return;
        }
        if (parts[2].equals("abort")) {
            identification.status = "CANCELED";
        }
        send(exchange, 200, Collections.emptyMap());
    }

    private static Map<String, Object> customer(Identification identification) {
        Map<String, Object> request = new HashMap<>();
        request.put("status", identification.status);
        request.put("positionInQueue", identification.positionInQueue);
        request.put("estimatedWaitingTime", identification.estimatedWaitingTime);
        Map<String, Object> customer = new LinkedHashMap<>();
        customer.put("id", identification.token);
        customer.put("request", request);
        customer.put("preEstablishVideoConnection", identification.preEstablishVideoConnection);
        customer.put("settings", identification.settings);
        putMediaServer(customer, identification);
        return customer;
    }

    // --- media server of the call -------------------------------------------------------------

    /** The WebSocket media server that calls go to, a setting pointed at this machine. */
    public static final String MEDIA_URL_PROPERTY = "valvidex.media.url";

    /**
     * Once an agent takes the call (REQUESTED_CHAT), the customer state names the media server
     * and an access token for this identification's call.
     */
    private static void putMediaServer(Map<String, Object> customer, Identification identification) {
        String mediaUrl = System.getProperty(MEDIA_URL_PROPERTY);
        if (mediaUrl != null && "REQUESTED_CHAT".equals(identification.status)) {
            customer.put("wmsUrl", mediaUrl);
            customer.put("wmsAccessToken", mediaAccessToken(identification));
        }
    }

    private static synchronized String mediaAccessToken(Identification identification) {
        if (identification.mediaAccessToken == null) {
            identification.mediaAccessToken = java.util.UUID.randomUUID().toString();
        }
        return identification.mediaAccessToken;
    }

    /** The access token handed out for the token's call, null before the call. */
    public String mediaAccessToken(String token) {
        return identifications.get(token).mediaAccessToken;
    }

    /** A 4xx body: {"errors":[{"errorType":type}]}; the video-step handlers answer the same way. */
    static Map<String, Object> error(String type) {
        Map<String, Object> error = new HashMap<>();
        error.put("errorType", type);
        return Collections.singletonMap("errors", Collections.singletonList(error));
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
