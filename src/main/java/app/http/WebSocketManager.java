/*
 * Keeps one event connection to the backend for the current transaction: init stores the open and
 * error callbacks and the transport, setOnEvent stores the event receiver, and start builds the
 * events URL from the transaction token. start then either opens a WebSocket or sends one HTTP
 * request. Both transports feed one listener that posts every callback to the main looper, so
 * receivers never run on a network thread. init must come before start.
 */
package app.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.util.AppLogger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The event connection of the video ident to the backend: a WebSocket, or with long polling a
 * plain request. onOpen runs when it stands, onError when it fails; both on the main thread.
 */
public final class WebSocketManager {
    private static final String TAG = "WebSocketManager";
    /**
     * Created on the first getInstance and kept for the life of the process, so the callbacks set
     * by init last across start calls.
     */
    private static WebSocketManager instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable onOpen;
    private Runnable onError;
    private java.util.function.Consumer<String> onEvent;
    private boolean longPolling;
    private WebSocket socket;

    private WebSocketManager() {
    }

    public static synchronized WebSocketManager getInstance() {
        if (instance == null) {
            instance = new WebSocketManager();
        }
        return instance;
    }

    public void init(Context context, Runnable onOpen, Runnable onError, boolean longPolling) {
        this.onOpen = onOpen;
        this.onError = onError;
        this.longPolling = longPolling;
    }

    /** Receives each event (JSON text) that the backend sends, on the main thread. */
    public void setOnEvent(java.util.function.Consumer<String> onEvent) {
        this.onEvent = onEvent;
    }

    public void start() {
        // Closes any earlier socket, so a repeated start keeps only one WebSocket open.
        stop();
        String token = IDnowSDK.getTransactionToken();
        String base = SdkConfig.server.getApiHost(token);
        // A slash is added only when the host lacks one, so both forms give a single slash before
        // api/v1.
        String url = (base.endsWith("/") ? base : base + "/") + "api/v1/identifications/" + token + "/events";
        Request request = new Request.Builder().url(url).build();
        WebSocketListener listener = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                mainHandler.post(onOpen);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                AppLogger.info(TAG, "event " + text);
                // Read once, so the posted task uses the receiver that was set when the event
                // arrived; with none set, the event is only logged.
                java.util.function.Consumer<String> handler = onEvent;
                if (handler != null) {
                    mainHandler.post(() -> handler.accept(text));
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                AppLogger.error(TAG, "event connection failed", t);
                mainHandler.post(onError);
            }
        };
        if (longPolling) {
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, java.io.IOException e) {
                    // Transport failures of the single request also end in onError, with no
                    // socket.
                    listener.onFailure(null, e, null);
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) {
                    if (response.isSuccessful()) {
                        // the connection stands once the answer's head is in; its body is the event
                        listener.onOpen(null, response);
                        try (okhttp3.ResponseBody body = response.body()) {
                            String text = body.string();
                            // An empty body still counts as an open connection but delivers no
                            // event.
                            if (!text.isEmpty()) {
                                listener.onMessage(null, text);
                            }
                        } catch (java.io.IOException e) {
                            AppLogger.error(TAG, "event body unreadable", e);
                        }
                    } else {
                        // A status such as 503 is reported as a failure whose message is HTTP 503.
                        response.close();
                        listener.onFailure(null, new java.io.IOException("HTTP " + response.code()), response);
                    }
                }
            });
        } else {
            socket = client.newWebSocket(request, listener);
        }
    }

    public void stop() {
        if (socket != null) {
            // 1000 is the WebSocket normal-closure code; only the WebSocket path sets socket, so a
            // long-polling request is not touched here.
            socket.close(1000, null);
            socket = null;
        }
    }
}
