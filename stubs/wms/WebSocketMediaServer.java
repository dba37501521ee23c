/*
 * Speaks the video call's WSS protocol to clients on loopback, with one reader thread per
 * connection and one video thread per signalled connection, and keeps counts and lists of what
 * arrived for its getters; unlike a real media server, it relays nothing between participants.
 */
package wms;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import codecs.PassThroughCodec;
import fm.liveswitch.CommonConstants;
import fm.liveswitch.ConnectionState;
import fm.liveswitch.Message;
import fm.liveswitch.MessageType;
import fm.liveswitch.WssPacketType;

/**
 * Stand-in for the WebSocket media server of the video call. It listens on loopback and speaks the
 * client's WSS protocol: it answers a connection's signalling message with its stream ids (audio
 * and video), reports the connection Connected and feeds test-pattern video frames, echoes media packets back on their stream,
 * acknowledges every change-media-parameters request (mute/disable), answers keep-alive pings,
 * and records what it saw: the access token, media packets per stream, mute requests, key-frame
 * requests and the connections the client closed.
 */
public final class WebSocketMediaServer implements AutoCloseable {
    private final ServerSocket serverSocket;
    private final List<Socket> clients = new ArrayList<Socket>();
    private final Map<Integer, Integer> mediaPackets = new HashMap<Integer, Integer>();
    private final List<String> muteRequests = new ArrayList<String>();
    private final List<String> closedConnections = new ArrayList<String>();
    private final List<String> accessTokens = new ArrayList<String>();
    private int keyFrameRequests;
    private int nextStreamId = 1;

    public WebSocketMediaServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "wms-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The ws:// URL of this server on the machine. */
    public String getUrl() {
        return "ws://" + serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort() + "/media";
    }

    public synchronized List<String> getAccessTokens() { return new ArrayList<String>(accessTokens); }
    public synchronized int getMediaPackets(int streamId) { return mediaPackets.getOrDefault(streamId, 0); }
    /** "streamId:mute" or "streamId:unmute" per request that changed the mute state. */
    public synchronized List<String> getMuteRequests() { return new ArrayList<String>(muteRequests); }
    public synchronized List<String> getClosedConnections() { return new ArrayList<String>(closedConnections); }
    public synchronized int getKeyFrameRequests() { return keyFrameRequests; }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                synchronized (this) {
                    clients.add(socket);
                }
                Thread reader = new Thread(() -> serve(socket), "wms-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            Map<String, String> headers = WebSocketFrames.headers(WebSocketFrames.readHead(in));
            String key = headers.get("sec-websocket-key");
            if (key == null) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                socket.close();
                return;
            }
            // Any access_token header is recorded and the upgrade is accepted, even when the
            // header is missing and null is recorded; a real media server refuses a connection
            // whose token it cannot validate.
            synchronized (this) {
                accessTokens.add(headers.get("access_token"));
            }
            WebSocketFrames.accept(out, key);
            DataInputStream data = new DataInputStream(in);
            while (true) {
                WebSocketFrames.Frame frame = WebSocketFrames.read(data);
                int opcode = frame.opcode();
                byte[] payload = frame.payload();
                if (opcode == 0x8) {
                    send(out, 0x8, payload);
                    socket.close();
                    return;
                } else if (opcode == 0x9) {
                    send(out, 0xA, payload);
                } else if (opcode == 0x1) {
                    String text = new String(payload, StandardCharsets.UTF_8);
                    if (text.startsWith(CommonConstants.obtainPingString())) {
                        send(out, 0x1, (CommonConstants.obtainPongString() + text.substring(CommonConstants.obtainPingString().length())).getBytes(StandardCharsets.UTF_8));
                    }
                } else if (opcode == 0x2) {
                    onPacket(out, payload);
                }
            }
        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One WSS packet: byte 0 = version (high nibble) and type - 1 (low nibble), byte 1 = stream id. */
    private void onPacket(OutputStream out, byte[] packet) throws Exception {
        WssPacketType type = WssPacketType.getByAssignedValue((packet[0] & 0x0F) + 1);
        int streamId = packet[1] & 0xFF;
        if (type == WssPacketType.SignallingMessage) {
            int length = ((packet[2] & 0xFF) << 16) | ((packet[3] & 0xFF) << 8) | (packet[4] & 0xFF);
            Message request = Message.fromJson(new String(packet, 5, length, StandardCharsets.UTF_8));
            int audioId;
            int videoId;
            synchronized (this) {
                audioId = nextStreamId++;
                videoId = nextStreamId++;
            }
            Message info = new Message(MessageType.getWebSocketMediaStreamInfo());
            info.setConnectionId(request.getConnectionId());
            info.setApiVersion("1.0.0");
            info.setPayload(new JSONObject()
                    .put("audioStream", new JSONObject().put("webSocketStreamId", audioId))
                    .put("videoStream", new JSONObject().put("webSocketStreamId", videoId)).toString());
            byte[] json = info.toJson().getBytes(StandardCharsets.UTF_8);
            byte[] reply = new byte[5 + json.length];
            reply[0] = (byte) (WssPacketType.SignallingMessage.getAssignedValue() - 1);
            reply[2] = (byte) (json.length >> 16);
            reply[3] = (byte) (json.length >> 8);
            reply[4] = (byte) json.length;
            System.arraycopy(json, 0, reply, 5, json.length);
            send(out, 0x2, reply);
            send(out, 0x2, connectionStateUpdate(request.getConnectionId(), ConnectionState.Connected));
            feedVideo(out, request.getConnectionId(), videoId);
        } else if (type == WssPacketType.WssMediaPacket) {
            synchronized (this) {
                mediaPackets.merge(streamId, 1, Integer::sum);
            }
            // The media packet goes back unchanged to the same client on its own stream id,
            // whereas a real media server forwards media to the other participants instead of
            // returning it to the sender.
            send(out, 0x2, packet);
        } else if (type == WssPacketType.ChangeMediaParametersRequest) {
            int muteCode = (packet[7] >> 6) & 0x3;
            if (muteCode != 0) {
                synchronized (this) {
                    muteRequests.add(streamId + (muteCode == 1 ? ":mute" : ":unmute"));
                }
            }
            send(out, 0x2, new byte[] { (byte) (WssPacketType.ChangeMediaParametersResponse.getAssignedValue() - 1), (byte) streamId });
        } else if (type == WssPacketType.KeyFrameRequest) {
            synchronized (this) {
                keyFrameRequests++;
            }
        } else if (type == WssPacketType.ConnectionStateUpdate) {
            int idLength = packet[3] & 0xFF;
            String connectionId = new String(packet, 4, idLength, StandardCharsets.UTF_8);
            if (ConnectionState.getByAssignedValue(packet[2] & 0xFF) == ConnectionState.Closed) {
                synchronized (this) {
                    closedConnections.add(connectionId);
                }
            }
        }
    }

    /** Sends the test pattern on the video stream five times a second until the client closes. */
    private void feedVideo(OutputStream out, String connectionId, int videoId) {
        Thread feeder = new Thread(() -> {
            // The frame is built once from fixed colour bars and resent unchanged, so the remote
            // video never changes, unlike a real server, which carries the other participant's
            // live camera.
            byte[] frame = testPatternFrame(videoId);
            try {
                while (!serverSocket.isClosed() && !getClosedConnections().contains(connectionId)) {
                    send(out, 0x2, frame);
                    Thread.sleep(200);
                }
            } catch (IOException | InterruptedException e) {
                // the client went away
            }
        }, "wms-video");
        feeder.setDaemon(true);
        feeder.start();
    }

    /**
     * A media packet on the video stream holding one 64x48 I420 frame of colour bars, encoded by the
     * codec stand-in: what the agent's camera would send.
     */
    private static byte[] testPatternFrame(int streamId) {
        int width = 64;
        int height = 48;
        byte[] i420 = new byte[width * height * 3 / 2];
        int[][] bars = { { 180, 128, 128 }, { 162, 44, 142 }, { 131, 156, 44 }, { 112, 72, 58 } };
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int[] bar = bars[col * bars.length / width];
                i420[row * width + col] = (byte) bar[0];
                if (row % 2 == 0 && col % 2 == 0) {
                    int chroma = (row / 2) * (width / 2) + col / 2;
                    i420[width * height + chroma] = (byte) bar[1];
                    i420[width * height + width * height / 4 + chroma] = (byte) bar[2];
                }
            }
        }
        byte[] payload = new PassThroughCodec("vp8").encode(i420, width, height);
        byte[] packet = new byte[14 + payload.length];
        packet[0] = (byte) (WssPacketType.WssMediaPacket.getAssignedValue() - 1);
        packet[1] = (byte) streamId;
        packet[6] = 14;
        packet[7] = (byte) (width >> 8);
        packet[8] = (byte) width;
        packet[9] = (byte) (height >> 8);
        packet[10] = (byte) height;
        packet[11] = (byte) (payload.length >> 16);
        packet[12] = (byte) (payload.length >> 8);
        packet[13] = (byte) payload.length;
        System.arraycopy(payload, 0, packet, 14, payload.length);
        return packet;
    }

    private static byte[] connectionStateUpdate(String connectionId, ConnectionState state) {
        byte[] id = connectionId.getBytes(StandardCharsets.UTF_8);
        byte[] packet = new byte[4 + id.length];
        packet[0] = (byte) (WssPacketType.ConnectionStateUpdate.getAssignedValue() - 1);
        packet[2] = (byte) state.getAssignedValue();
        packet[3] = (byte) id.length;
        System.arraycopy(id, 0, packet, 4, id.length);
        return packet;
    }

    /** Stops listening and drops the clients. */
    public void close() throws IOException {
        serverSocket.close();
        synchronized (this) {
            for (Socket client : clients) {
                client.close();
            }
        }
    }
}
