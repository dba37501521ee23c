/*
 * Wraps one OkHttp socket per instance and routes its events to the callbacks in the
 * WebSocketOpenArgs given to open and the WebSocketCloseArgs given to close. open records the
 * args, builds the upgrade request and starts the connection; the listener then sets the open
 * flags and starts the keep-alive on a scheduler thread shared by all instances. On a close or
 * failure the listener picks the callback from whether close was called and whether the socket had
 * opened. pingsSent ties each keep-alive ping to its pong to compute the round-trip time. open
 * must come before send, since send needs the socket that open creates.
 */
package fm.liveswitch;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A WebSocket client on OkHttp. Binary messages go to the open args' relay port; text messages are
 * the keep-alive: a ping every keepAliveInterval ms, each pong giving the round-trip time, and a
 * ping from the other side is answered with a pong.
 */
public class WebSocket implements IWebSocket {
    /**
     * One client is shared by all instances; a ping interval of 0 turns off OkHttp's own protocol
     * pings, so liveness rests on the text ping messages sent by the keep-alive.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().pingInterval(0, TimeUnit.MILLISECONDS).build();
    /**
     * A single daemon thread runs the keep-alive ticks of every socket, so it never holds the
     * process open, and a slow tick delays the ticks of other sockets.
     */
    private static final ScheduledExecutorService KEEP_ALIVE = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "fm.liveswitch.WebSocket.keepAlive");
        t.setDaemon(true);
        return t;
    });

    private final String url;
    private volatile okhttp3.WebSocket socket;
    /**
     * isOpen is true only from onOpen until the socket stops; opened stays true once onOpen ran,
     * so onFailure can tell a failed open from a dropped stream.
     */
    private volatile boolean isOpen;
    private volatile boolean opened;
    /**
     * Stays -1 until the first matching pong arrives.
     */
    private volatile int lastRoundTripTime = -1;
    private WebSocketOpenArgs openArgs;
    /**
     * Set by close; a non-null value marks the close as asked for, so onClosed and onFailure
     * report completion instead of a failure.
     */
    private WebSocketCloseArgs closeArgs;
    private ScheduledFuture<?> keepAlive;
    /**
     * Incremented only on the keep-alive thread, giving ping transaction ids 1, 2, 3 and so on.
     */
    private long nextTransactionId;
    /**
     * Maps a ping's transaction id to the millisecond time it was sent; handleText removes the
     * entry when the matching pong comes.
     */
    private final ConcurrentHashMap<String, Long> pingsSent = new ConcurrentHashMap<String, Long>();
    private final ArrayList<IAction1<Integer>> onLatestRoundTripTime = new ArrayList<IAction1<Integer>>();

    public WebSocket(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    public int getLastRoundTripTime() {
        return lastRoundTripTime;
    }

    public void addOnLatestRoundTripTime(IAction1<Integer> value) {
        synchronized (onLatestRoundTripTime) {
            onLatestRoundTripTime.add(value);
        }
    }

    public void removeOnLatestRoundTripTime(IAction1<Integer> value) {
        synchronized (onLatestRoundTripTime) {
            if (value instanceof IActionDelegate1) {
                // A delegate is matched by id, so a different wrapper of the same handler removes
                // the registered one.
                IAction1<Integer> found = Global.findIActionDelegate1WithId(onLatestRoundTripTime, ((IActionDelegate1<Integer>) value).getId());
                if (found != null) {
                    value = found;
                }
            }
            onLatestRoundTripTime.remove(value);
        }
    }

    public void open(final WebSocketOpenArgs args) {
        openArgs = args;
        Request.Builder request = new Request.Builder().url(url);
        // Header entries whose value is missing or null are skipped.
        if (args.getHeaders() != null) {
            for (String name : args.getHeaders().getKeys()) {
                Holder<String> value = new Holder<String>(null);
                if (args.getHeaders().tryGetValue(name, value) && value.getValue() != null) {
                    request.header(name, value.getValue());
                }
            }
        }
        // socket is set as soon as the connection attempt starts, not when it opens.
        socket = CLIENT.newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onOpen(okhttp3.WebSocket webSocket, Response response) {
                isOpen = true;
                opened = true;
                // Keep-alive starts only once the socket is open; an interval of 0 or less sends
                // no pings.
                startKeepAlive(args.getKeepAliveInterval());
                IAction1<WebSocketOpenSuccessArgs> onSuccess = args.getOnSuccess();
                if (onSuccess != null) {
                    onSuccess.invoke(new WebSocketOpenSuccessArgs());
                }
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
                // Each binary message goes first to onReceive, then to the relay port, which posts
                // it to the listeners at the other end of its relay.
                WebSocketReceiveArgs received = new WebSocketReceiveArgs(bytes.toByteArray());
                IAction1<WebSocketReceiveArgs> onReceive = args.getOnReceive();
                if (onReceive != null) {
                    onReceive.invoke(received);
                }
                RelayPort port = args.getRelayPort();
                if (port != null) {
                    port.postMessage(received);
                }
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                handleText(text);
            }

            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                // 1005 (no code in the frame) may not be sent, so it is answered with 1000.
                webSocket.close(code == 1005 ? 1000 : code, null);
            }

            @Override
            public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
                // Read before stopped(); a close the server started, with close never called, is
                // reported as a stream failure carrying the server's code and reason.
                boolean expected = closeArgs != null;
                stopped();
                if (expected) {
                    complete(code);
                } else {
                    IAction1<WebSocketStreamFailureArgs> onStreamFailure = args.getOnStreamFailure();
                    if (onStreamFailure != null) {
                        onStreamFailure.invoke(new WebSocketStreamFailureArgs(code, new Exception(StringExtensions.concat("WebSocket closed by the server: ", reason))));
                    }
                }
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
                // Captured before stopped() because the outcome depends on it: after close,
                // completion is reported only if the socket had opened, since close already
                // completed when it had not; without close, a failure before opening goes to
                // onFailure and one after it to onStreamFailure.
                boolean wasOpened = opened;
                stopped();
                Exception ex = t instanceof Exception ? (Exception) t : new Exception(t);
                // Without an HTTP response the code is 0; otherwise it is the response's HTTP
                // status.
                int code = response == null ? 0 : response.code();
                if (closeArgs != null) {
                    if (wasOpened) {
                        complete(code);
                    }
                } else if (!wasOpened) {
                    IAction1<WebSocketOpenFailureArgs> onFailure = args.getOnFailure();
                    if (onFailure != null) {
                        onFailure.invoke(new WebSocketOpenFailureArgs(code, ex));
                    }
                } else {
                    IAction1<WebSocketStreamFailureArgs> onStreamFailure = args.getOnStreamFailure();
                    if (onStreamFailure != null) {
                        onStreamFailure.invoke(new WebSocketStreamFailureArgs(code, ex));
                    }
                }
            }
        });
    }

    private void handleText(String text) {
        // A pong is tried first; text that is neither a pong nor a ping is ignored.
        WssPongMessage pong = WssPongMessage.parse(text);
        if (pong != null) {
            // Removing the entry means a repeated pong for the same id, or one for an unknown id,
            // changes nothing.
            Long sent = pingsSent.remove(pong.getTransactionId());
            if (sent != null) {
                // For example, a ping sent at 10000 ms and answered at 10045 ms gives a round-trip
                // time of 45.
                lastRoundTripTime = (int) (UnixTimestamp.getUtcNowMillis() - sent);
                ArrayList<IAction1<Integer>> handlers;
                synchronized (onLatestRoundTripTime) {
                    // Handlers are copied under the lock and run outside it, so a handler may add
                    // or remove handlers without deadlock or a concurrent-modification error.
                    handlers = new ArrayList<IAction1<Integer>>(onLatestRoundTripTime);
                }
                for (IAction1<Integer> handler : handlers) {
                    handler.invoke(lastRoundTripTime);
                }
            }
            return;
        }
        WssPingMessage ping = WssPingMessage.parse(text);
        okhttp3.WebSocket s = socket;
        if (ping != null && s != null) {
            // A ping from the other side is answered on the current socket with a pong built from
            // that ping.
            s.send(new WssPongMessage(ping).toString());
        }
    }

    /**
     * Synchronized with stopped, so scheduling and cancelling cannot interleave; the first ping
     * goes out one interval after opening.
     */
    private synchronized void startKeepAlive(int interval) {
        if (interval > 0) {
            keepAlive = KEEP_ALIVE.scheduleAtFixedRate(() -> {
                okhttp3.WebSocket s = socket;
                // The tick sends nothing once the socket has stopped, which covers a tick already
                // running when the future is cancelled.
                if (s != null && isOpen) {
                    String transactionId = LongExtensions.toString(++nextTransactionId);
                    pingsSent.put(transactionId, UnixTimestamp.getUtcNowMillis());
                    s.send(new WssPingMessage(transactionId).toString());
                }
            }, interval, interval, TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void stopped() {
        isOpen = false;
        if (keepAlive != null) {
            // cancel(false) lets a running tick finish and stops the ticks after it.
            keepAlive.cancel(false);
            keepAlive = null;
        }
    }

    /**
     * Does nothing unless close was called with an onComplete callback.
     */
    private void complete(int code) {
        WebSocketCloseArgs args = closeArgs;
        if (args != null && args.getOnComplete() != null) {
            args.getOnComplete().invoke(new WebSocketCloseCompleteArgs(code));
        }
    }

    public void close(WebSocketCloseArgs args) {
        // A null args still marks the close as requested, so the later close events do not report
        // a failure.
        closeArgs = args == null ? new WebSocketCloseArgs() : args;
        okhttp3.WebSocket s = socket;
        // While still connecting, or once stopped, the attempt is cancelled and completion is
        // reported at once with 1000.
        if (s == null || !isOpen) {
            if (s != null) {
                s.cancel();
            }
            stopped();
            complete(1000);
        } else {
            // An open socket closes with 1000, a normal closure; completion is then reported from
            // onClosed or onFailure with the code seen there.
            s.close(1000, null);
        }
    }

    public void send(WebSocketSendArgs args) {
        okhttp3.WebSocket s = socket;
        // Throws only when open was never called.
        if (s == null) {
            throw new IllegalStateException("WebSocket is not open.");
        }
        // A binary message takes precedence over a text one; with neither set, nothing is sent.
        if (args.getBinaryMessage() != null) {
            s.send(ByteString.of(args.getBinaryMessage()));
        } else if (args.getTextMessage() != null) {
            s.send(args.getTextMessage());
        }
    }
}
