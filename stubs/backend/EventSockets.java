/*
 * One daemon thread accepts connections and hands each to its own daemon thread. The events and
 * open maps are shared across those threads. add and streamEvents both lock the token's event
 * list, so a new connection finishes its replay and registers before a concurrent add can send,
 * and it neither misses nor repeats an event.
 */
package backend;

import static wms.WebSocketFrames.readHead;
import static wms.WebSocketFrames.send;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import wms.WebSocketFrames;

/**
 * Part of the identification backend stand-in: the port that the SDK talks to. A WebSocket
 * upgrade to {@code /api/v1/identifications/<token>/events} of a known token opens the event
 * connection of that identification: it gets the events the agent side has sent for the token,
 * then each new one, as text frames, and answers pings and the close. Every other request goes on
 * to the REST part of the stand-in (one request a connection).
 */
final class EventSockets {
    private static final String IDENTIFICATIONS = "/api/v1/identifications/";
    private static final String EVENTS = "/events";

    private final ServerSocket serverSocket;
    private final int restPort;
    private final Predicate<String> knownToken;
    private final Map<String, List<String>> events = new ConcurrentHashMap<>();
    private final Map<String, List<Socket>> open = new ConcurrentHashMap<>();

    EventSockets(int port, int restPort, Predicate<String> knownToken) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.restPort = restPort;
        this.knownToken = knownToken;
        Thread acceptor = new Thread(this::acceptLoop, "backend-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    /** The agent side sends an event for the identification; open connections get it at once. */
    void add(String token, String json) {
        List<String> list = events.computeIfAbsent(token, t -> new ArrayList<>());
        synchronized (list) {
            list.add(json);
            for (Socket socket : open.getOrDefault(token, List.of())) {
                trySend(socket, 0x1, json.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** How many event connections of the token stand. */
    int openConnections(String token) {
        return open.getOrDefault(token, List.of()).size();
    }

    void close() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        for (List<Socket> sockets : open.values()) {
            for (Socket socket : new ArrayList<>(sockets)) {
                closeQuietly(socket);
            }
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "backend-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            byte[] head = readHead(socket.getInputStream());
            String text = new String(head, StandardCharsets.US_ASCII);
            String path = text.substring(text.indexOf(' ') + 1, text.indexOf(' ', text.indexOf(' ') + 1));
            String key = WebSocketFrames.headers(head).get("sec-websocket-key");
            String token = path.startsWith(IDENTIFICATIONS) && path.endsWith(EVENTS)
                    ? path.substring(IDENTIFICATIONS.length(), path.length() - EVENTS.length()) : null;
            if (key != null && token != null && knownToken.test(token)) {
                streamEvents(socket, token, key);
            } else {
                relay(socket, head);
            }
        } catch (Exception e) {
            closeQuietly(socket);
        }
    }

    private void streamEvents(Socket socket, String token, String key) throws Exception {
        OutputStream out = socket.getOutputStream();
        List<String> list = events.computeIfAbsent(token, t -> new ArrayList<>());
        synchronized (list) {
            WebSocketFrames.accept(out, key);
            for (String json : list) {
                send(out, 0x1, json.getBytes(StandardCharsets.UTF_8));
            }
            open.computeIfAbsent(token, t -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(socket);
        }
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                WebSocketFrames.Frame frame = WebSocketFrames.read(in);
                int opcode = frame.opcode();
                byte[] payload = frame.payload();
                if (opcode == 0x8) {
                    send(out, 0x8, payload);
                    return;
                } else if (opcode == 0x9) {
                    send(out, 0xA, payload);
                }
            }
        } finally {
            open.get(token).remove(socket);
            closeQuietly(socket);
        }
    }

    /** Hands the request to the REST part, which closes the connection after its answer. */
    private void relay(Socket client, byte[] head) throws IOException {
        Socket rest = new Socket(InetAddress.getLoopbackAddress(), restPort);
        rest.getOutputStream().write(closing(head));
        Thread upload = new Thread(() -> pump(client, rest), "backend-relay");
        upload.setDaemon(true);
        upload.start();
        try {
            InputStream answer = rest.getInputStream();
            client.getOutputStream().write(closing(readHead(answer)));
            answer.transferTo(client.getOutputStream());
        } finally {
            closeQuietly(rest);
            closeQuietly(client);
        }
    }

    private static void pump(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
            // one side closed
        }
    }

    /** The head with "Connection: close", so that each connection carries one request. */
    private static byte[] closing(byte[] head) {
        StringBuilder out = new StringBuilder();
        for (String line : new String(head, StandardCharsets.ISO_8859_1).split("\r\n")) {
            if (!line.isEmpty() && !line.toLowerCase(Locale.ROOT).startsWith("connection:")) {
                out.append(line).append("\r\n");
            }
        }
        return out.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void trySend(Socket socket, int opcode, byte[] payload) {
        try {
            send(socket.getOutputStream(), opcode, payload);
        } catch (IOException e) {
            closeQuietly(socket);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
