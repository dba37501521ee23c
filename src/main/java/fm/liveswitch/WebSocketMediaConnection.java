package fm.liveswitch;

import java.util.ArrayList;

/**
 * A media call over a WebSocket media server, for the app: streams the local media (microphone,
 * camera) and plays the remote media, joining the package-private WSS connection to them. The
 * server's URL and access token come from the backend.
 */
public class WebSocketMediaConnection {
    static {
        // The package logs to logcat.
        Log.registerProvider(new fm.liveswitch.android.LogProvider());
    }

    private final LocalMedia localMedia;
    private final RemoteMedia remoteMedia;
    private final AudioStream audioStream;
    private final VideoStream videoStream;
    private final WssWebSocketConnection connection;
    private final Promise<Object> connected = new Promise<Object>();
    private final ArrayList<IAction1<ConnectionState>> onStateChange = new ArrayList<IAction1<ConnectionState>>();

    public WebSocketMediaConnection(LocalMedia localMedia, RemoteMedia remoteMedia) {
        this.localMedia = localMedia;
        this.remoteMedia = remoteMedia;
        audioStream = new AudioStream(localMedia, remoteMedia);
        videoStream = new VideoStream(localMedia, remoteMedia);
        connection = new WssWebSocketConnection(null, localMedia, localMedia, remoteMedia, new Stream[] { audioStream, videoStream });
        connection.addOnStateChange(new IAction1<WssWebSocketConnection>() {
            public void invoke(WssWebSocketConnection c) {
                ConnectionState state = c.getState();
                if (state == ConnectionState.Connected) {
                    connected.resolve(null);
                } else if (state == ConnectionState.Failed || state == ConnectionState.Closed) {
                    Error error = c.getError();
                    connected.reject(new Exception(error == null ? "The media connection closed." : error.toString()));
                }
                ArrayList<IAction1<ConnectionState>> handlers;
                synchronized (onStateChange) {
                    handlers = new ArrayList<IAction1<ConnectionState>>(onStateChange);
                }
                for (IAction1<ConnectionState> handler : handlers) {
                    handler.invoke(state);
                }
            }
        });
    }

    public String getId() { return connection.getId(); }
    public ConnectionState getState() { return connection.getState(); }
    public Error getError() { return connection.getError(); }
    public AudioStream getAudioStream() { return audioStream; }
    public VideoStream getVideoStream() { return videoStream; }

    public void addOnStateChange(IAction1<ConnectionState> value) {
        synchronized (onStateChange) {
            onStateChange.add(value);
        }
    }

    /**
     * Starts the local media and connects to the media server at the URL with the access token;
     * resolves once the server reports the connection connected.
     */
    public Future<Object> open(final String wmsUrl, final String accessToken, String userId) {
        Message request = new Message(MessageType.getWebSocketMediaRequest());
        request.setApplicationId("de.valvidex");
        request.setUserId(userId);
        request.setDeviceId(Utility.generateId());
        request.setClientId(Utility.generateId());
        request.setConnectionId(connection.getId());
        final WssServiceOpenArgs args = new WssServiceOpenArgs(request, connection.getId(), wmsUrl, accessToken);
        // A source that cannot start (no camera, say) leaves its stream silent; the call goes on.
        localMedia.start().then(new IAction1<Object>() {
            public void invoke(Object ignored) {
                connection.addToWebSocketConnection(args);
            }
        }, new IAction1<Exception>() {
            public void invoke(Exception ex) {
                Log.warn(StringExtensions.concat("Local media did not start: ", ex.getMessage()));
                connection.addToWebSocketConnection(args);
            }
        });
        return connected;
    }

    /** Mutes or unmutes the local audio and video; resolves once the server acknowledged. */
    public Future<Object> setLocalMuted(final boolean audioMuted, final boolean videoMuted) {
        ConnectionConfig config = new ConnectionConfig();
        config.setLocalAudioMuted(audioMuted);
        config.setLocalVideoMuted(videoMuted);
        Promise<Object> acknowledged = new Promise<Object>();
        final Promise<Object> done = new Promise<Object>();
        acknowledged.then(new IAction1<Object>() {
            public void invoke(Object ignored) {
                audioStream.setInputMuted(audioMuted);
                videoStream.setInputMuted(videoMuted);
                done.resolve(null);
            }
        }, new IAction1<Exception>() {
            public void invoke(Exception ex) {
                done.reject(ex);
            }
        });
        connection.updateWebSocketConnection(config, acknowledged);
        return done;
    }

    /** Hangs up: closes the connection and stops the local and remote media. */
    public boolean close() {
        audioStream.destroy();
        videoStream.destroy();
        boolean closing = connection.close();
        localMedia.stop();
        remoteMedia.destroy();
        return closing;
    }
}
