/*
 * Shares one WebSocket connection to a WebSocket media server among every caller that asks with
 * the same key, built from four strings. getInstance hands back a registered connection, queues
 * the caller while another caller's open for that key is still pending, or starts a new open,
 * which is delayed if a connect failed less than five seconds ago. Static maps guarded by __lock
 * keep, per key, the live connection, the requester ids holding it, the open in progress and its
 * waiters. relinquish drops one requester and closes the socket only when none remain. Each
 * instance also fans out socket events to handler lists, and the traffic counters are static
 * totals across all instances.
 */
package fm.liveswitch;

import java.util.ArrayList;
import java.util.List;

/**
 * An instance owns one IWebSocket, the open and close promises and its handler lists; all registry
 * and throttling state is static and shared across instances.
 */
class WssServiceConnection
{
    /**
     * Logger shared by all instances; most entries are tagged with the connection key.
     */
    private static ILog __log = Log.getLogger(WssServiceConnection.class);

    /**
     * Guards the static registry maps so that the steps of a lookup, queueing or registration
     * happen as one unit.
     */
    private static Object __lock = new Object();
    /**
     * Key to the connection that finished opening; entries are removed by finalize, so a later
     * getInstance opens a new one.
     */
    private static ManagedConcurrentDictionary<String, WssServiceConnection> __connections = new ManagedConcurrentDictionary<String, WssServiceConnection>();
    /**
     * Key to the requester ids holding that connection, appended once per registration; when the
     * list empties, relinquish closes the socket.
     */
    private static ManagedConcurrentDictionary<String, ArrayList<String>> __requestingConnectionIdsForWebSocketServiceId = new ManagedConcurrentDictionary<String, ArrayList<String>>();
    /**
     * Key to the callers that arrived while an open for that key was pending; the list is drained
     * and removed once the open settles.
     */
    private static ManagedConcurrentDictionary<String, ArrayList<WssConnectionOpenAwaitArgs>> __awaitingConnections = new ManagedConcurrentDictionary<String, ArrayList<WssConnectionOpenAwaitArgs>>();
    /**
     * Holds a key only while its open is pending; getInstance checks it to queue callers instead
     * of opening a second socket.
     */
    private static ManagedConcurrentDictionary<String, Object> __resolvingConnectionKeys = new ManagedConcurrentDictionary<String, Object>();
    /**
     * Placeholder value stored under a pending key; only presence of the key matters.
     */
    private static Object __resolvingMarker = new Object();

    /**
     * Wall-clock millis of the most recent open or stream failure; -1 means none yet, which makes
     * the computed wait in openConnectionToWms large and positive, so no delay.
     */
    private static long __lastFailedConnectAttempt = -1;
    /**
     * Minimum gap in milliseconds between a failed connect and the next open attempt.
     */
    private static int __minimumWmsConnectAttemptInterval = 5000;

    /**
     * Static counter, so getMessagesReceived reports a total over every instance, not just this
     * one.
     */
    private static AtomicLong __messagesReceived = new AtomicLong(0);
    private static AtomicLong __messagesSent = new AtomicLong(0);
    private static AtomicLong __bytesReceived = new AtomicLong(0);
    private static AtomicLong __bytesSent = new AtomicLong(0);

    /**
     * Set first in finalize and read from other threads by openWebSocketNow, so a delayed open
     * that fires after cleanup returns silently.
     */
    private volatile boolean __closing;
    /**
     * Registry key from obtainKey; empty until openConnectionToWms sets it, and used both as the
     * map key and as the log tag.
     */
    private String __connectionKey;
    private String __accessToken;
    /**
     * Kept so openWebSocketNow can open later after a delay, and so finalize can clear its
     * callbacks.
     */
    private WebSocketOpenArgs __openArgs;
    /**
     * Set to null by finalize; readers copy it to a local first, so a check and use see the same
     * reference.
     */
    protected IWebSocket __webSocket;
    /**
     * Created in the constructor, so open always returns a promise; settled by connectSuccess or
     * connectFailure.
     */
    protected Promise<Object> __onOpenPromise;
    /**
     * Replaced on each relinquish call and resolved either at once, when other requesters remain,
     * or by the close path.
     */
    protected Promise<WebSocketCloseCompleteArgs> __onClosePromise;
    /**
     * Set only after a successful open, so doSend can tell "down after being up" (which tears
     * down) from "never opened" (which only reports).
     */
    private boolean __webSocketWasConnected;

    /**
     * Registered handlers; the matching single-delegate field below is the dispatcher that walks a
     * copy of this list.
     */
    private List<IAction1<Integer>> __onLatestRoundTripTime = new ArrayList<IAction1<Integer>>();
    private List<IAction1<WebSocketReceiveArgs>> __onMessageReceived = new ArrayList<IAction1<WebSocketReceiveArgs>>();
    private List<IAction1<Exception>> __onStreamingFailure = new ArrayList<IAction1<Exception>>();

    /**
     * Non-null only while at least one handler is registered; handleLatestRoundTripTime skips
     * dispatch when it is null.
     */
    private IAction1<Integer> _onLatestRoundTripTime = null;
    private IAction1<WebSocketReceiveArgs> _onMessageReceived = null;
    private IAction1<Exception> _onStreamingFailure = null;

    private String _id;
    private WssDemuxer _demuxer;

    /**
     * Two-ended relay: port 2 goes into the open args for the socket and port 1 feeds the demuxer,
     * linking incoming socket data to demuxing.
     */
    private WebSocketReceiverRelay __messageRelay;

    /**
     * Builds the socket through the given factory, but opening happens only when open is called.
     */
    protected WssServiceConnection(String wmsUrl, String wmsAccessToken, IFunction1<String, IWebSocket> factory)
    {
        this.__connectionKey = "";
        this.__messageRelay = new WebSocketReceiverRelay();
        // Id is a random GUID with its dashes removed, unique per instance and separate from the
        // shared connection key.
        this.setId(Guid.newGuid().toString().replace("-", ""));

        this.__accessToken = wmsAccessToken;
        this.__webSocket = factory.invoke(wmsUrl);
        // The delegate's id lets finalize remove it later by passing a new delegate carrying the
        // same id.
        this.__webSocket.addOnLatestRoundTripTime(new IActionDelegate1<Integer>()
        {
            @Override
            public void invoke(Integer value)
            {
                handleLatestRoundTripTime(value);
            }

            @Override
            public String getId()
            {
                return "fm.liveswitch.WssServiceConnection.handleLatestRoundTripTime";
            }
        });
        this.__onOpenPromise = new Promise<Object>();
        // The demuxer reads from relay port 1, the opposite end from the one handed to the socket
        // in open.
        this.setDemuxer(new WssDemuxer(this.__messageRelay.getPort1(), new WssDepacketizer()));
    }

    /**
     * Socket callback for a failed open: records the failure time that throttles the next open,
     * then rejects the open promise with the socket's exception.
     */
    private void connectFailure(WebSocketOpenFailureArgs args)
    {
        // Stamped before rejecting, so any retry triggered by the rejection already sees the new
        // failure time.
        __lastFailedConnectAttempt = UnixTimestamp.getUtcNowMillis();
        __log.error(this.getConnectionKey(), StringExtensions.concat("WebSocket connection to a WebSocket Media Sever failed to open successfully. Status code: ", args.getStatusCode().toString()), args.getException());

        PromiseBase promise = this.__onOpenPromise;
        if (promise != null)
        {
            promise.reject(args.getException());
        }
    }

    /**
     * Socket callback for a successful open; resolving the open promise lets openConnectionToWms
     * register the connection.
     */
    private void connectSuccess(WebSocketOpenSuccessArgs args)
    {
        __log.debug(this.getConnectionKey(), "WebSocket connection to a WebSocket Media Sever opened successfully.");

        PromiseBase promise = this.__onOpenPromise;
        if (promise != null)
        {
            this.__webSocketWasConnected = true;
            promise.resolve(args);
        }
    }

    /**
     * Headers sent with the socket open; the only entry carries the access token given to the
     * constructor.
     */
    private ManagedConcurrentDictionary<String, String> createHeaders()
    {
        ManagedConcurrentDictionary<String, String> headers = new ManagedConcurrentDictionary<String, String>();
        headers.addOrUpdate("access_token", this.__accessToken);
        return headers;
    }

    /**
     * Reached from relinquish after the last requester leaves; it runs with __lock already held
     * and calls finalize, which locks __lock again, and this works because Java monitors are
     * reentrant.
     */
    private void disconnect()
    {
        __log.info(this.getConnectionKey(), "No other connection requires WebSocket media connection to WebSocket Media Server. Closing the media WebSocket.");
        this.finalize();
    }

    /**
     * Sends the gateway request held in the open args and settles openArgs' promise from the
     * reply; when no media server is available and the window set by sendUseWebSocketService is
     * still open, it schedules itself again with the same args instead of settling.
     */
    private static void doSendUseWebSocketService(Object state)
    {
        final WssServiceOpenArgs openArgs = (WssServiceOpenArgs)state;

        // The success branch inspects the reply and the failure branch rejects when the gateway
        // call itself fails.
        openArgs.getSendToGateway().invoke(openArgs.getGatewayRequestMessage()).<Message>then(new IAction1<Message>()
        {
            @Override
            public void invoke(Message response)
            {
                if (response == null)
                {
                    __log.warn("Could not process Gateway response when sending a request to use WebSockets for media. Are you trying to connect to an older gateway?");

                    openArgs.getPromise().reject(new Exception("Could not process Gateway response when sending a request to use WebSockets for media. Are you trying to connect to an older gateway?"));
                }
                else if (Global.equals(response.getType(), MessageType.getUseWebSocketService()))
                {
                    // Only a reply whose type is UseWebSocketService counts as success, and the
                    // reply itself is passed on.
                    openArgs.getPromise().resolve(response);
                }
                else if (response.isError(ErrorType.getServerNoWebSocketMediaServersAvailable()) && ManagedStopwatch.getTimestamp() - __sendUseWebSocketsTimestamp < __sendUseWebSocketsTimeout * Constants.getTicksPerMillisecond())
                {
                    // Retry case: elapsed stopwatch ticks are compared with the timeout converted
                    // from milliseconds to ticks; for example, with a 10000 ms timeout, retries
                    // keep coming every 200 ms until 10 s have passed since the first send.
                    openArgs.getRaiseNoWebSocketMediaServersAvailable().invoke(new NoWebSocketMediaServersAvailableEventArgs(__sendUseWebSocketsBackoff));

                    String warningMessage = StringExtensions.format("No WebSocket Media Servers are available to use for streaming media. Trying again after {0} milliseconds...", IntegerExtensions.toString(Integer.valueOf(__sendUseWebSocketsBackoff)));
                    __log.warn(openArgs.getRequestingConnectionId(), warningMessage);

                    // The timer passes openArgs back as state, so each retry reuses the same
                    // gateway message and promise.
                    __sendUseWebSocketsBackoffTimer = new TimeoutTimer(new IActionDelegate1<Object>()
                    {
                        @Override
                        public void invoke(Object state)
                        {
                            doSendUseWebSocketService(state);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.liveswitch.WssServiceConnection.doSendUseWebSocketService";
                        }
                    }, openArgs);

                    __sendUseWebSocketsBackoffTimer.start(__sendUseWebSocketsBackoff);
                }
                else if (response.isError(ErrorType.getServerNoWebSocketMediaServersAvailable()))
                {
                    // Same error after the retry window has passed: the event is raised once more
                    // and the promise rejected.
                    openArgs.getRaiseNoWebSocketMediaServersAvailable().invoke(new NoWebSocketMediaServersAvailableEventArgs(__sendUseWebSocketsBackoff));

                    String warningMessage = "No WebSocket Media Servers are available to use for streaming media. Will not retry.";
                    __log.warn(openArgs.getRequestingConnectionId(), warningMessage);

                    openArgs.getPromise().reject(new Exception(warningMessage));
                }
                else if (response.isError(ErrorType.getWebSocketServiceForbidden()))
                {
                    // Forbidden is final: no retry, and the event is raised before rejecting.
                    openArgs.getRaiseNoWebSocketMediaServersAvailable().invoke(new NoWebSocketMediaServersAvailableEventArgs(__sendUseWebSocketsBackoff));

                    String warningMessage = "WebSocket service is forbidden for this configuration.";
                    __log.warn(openArgs.getRequestingConnectionId(), warningMessage);

                    openArgs.getPromise().reject(new Exception(warningMessage));
                }
                else
                {
                    // Any other reply type or error ends the attempt, and the reply's text goes
                    // into the rejection message.
                    openArgs.getRaiseNoWebSocketMediaServersAvailable().invoke(new NoWebSocketMediaServersAvailableEventArgs(__sendUseWebSocketsBackoff));

                    String warningMessage = StringExtensions.concat("Invalid response received from gateway, cannot proceed establishing connection to the WebSocket Media Server: ", response.toString());
                    __log.warn(openArgs.getRequestingConnectionId(), warningMessage);

                    openArgs.getPromise().reject(new Exception(warningMessage));
                }
            }
        }, new IAction1<Exception>()
        {
            @Override
            public void invoke(Exception exception)
            {
                // Failure of the gateway call itself, rather than an error reply, is passed
                // straight through as the rejection.
                __log.warn(openArgs.getRequestingConnectionId(), "Could not get server response to request to use WebSockets for media. Cannot proceed.", exception);

                openArgs.getPromise().reject(exception);
            }
        });
    }

    /**
     * Tears down after a streaming failure; unlike disconnect it is reached by a fault rather than
     * the last requester leaving.
     */
    private void fail()
    {
        __log.warn(this.getConnectionKey(), "WebSocket Service Connection Failed.");
        this.finalize();
    }

    /**
     * Returns a future for the shared connection for these four strings and records openArgs'
     * requesting id as a holder of it. Already open: resolves at once. Open pending: queues the
     * caller to settle with that open. Otherwise: starts the open and resolves once it succeeds.
     */
    public static Future<WssServiceConnection> getInstance(String gatewayUrl, String applicationId, String sessionId, String tag, WssServiceOpenArgs openArgs, IFunction1<String, IWebSocket> factory)
    {
        Promise<WssServiceConnection> promise = new Promise<WssServiceConnection>();

        // The key comes from the gateway URL and ids, while the socket itself is opened to
        // openArgs' WMS URL.
        String key = WssServiceConnection.obtainKey(gatewayUrl, applicationId, sessionId, tag);

        String connectionId = openArgs.getRequestingConnectionId();

        // The lookup, the pending check and the marking of a new pending key must run as one step;
        // otherwise two callers could both start opening the same key.
        synchronized (__lock)
        {
            Holder<WssServiceConnection> holderConnection = new Holder<WssServiceConnection>(null);
            boolean success = __connections.tryGetValue(key, holderConnection);
            WssServiceConnection existingServiceConnection = holderConnection.getValue();

            if (success)
            {
                // Registering with a null connection only adds the requester id; the connection is
                // already in the map.
                registerConnection(key, connectionId, null);
                promise.resolve(existingServiceConnection);
                return promise;
            }

            // Another caller is opening this key; this caller's promise is settled by
            // processResolveComplete or processResolveFailed.
            if (__resolvingConnectionKeys.containsKey(key))
            {
                Holder<ArrayList<WssConnectionOpenAwaitArgs>> holderArgs = new Holder<ArrayList<WssConnectionOpenAwaitArgs>>(null);
                success = __awaitingConnections.tryGetValue(key, holderArgs);
                ArrayList<WssConnectionOpenAwaitArgs> await = holderArgs.getValue();

                if (!success)
                {
                    await = new ArrayList<WssConnectionOpenAwaitArgs>();
                    __awaitingConnections.addOrUpdate(key, await);
                }

                // The requester id is held here, not registered yet, so a failed open leaves no
                // stale registration.
                await.add(new WssConnectionOpenAwaitArgs(connectionId, promise));
                return promise;
            }

            // Marked pending before the open starts, so callers arriving before it settles are
            // queued.
            __resolvingConnectionKeys.addOrUpdate(key, __resolvingMarker);
            WssServiceConnection.openConnectionToWms(openArgs.getWmsUrl(), openArgs.getWmsAccessToken(), key, connectionId, promise, factory);
        }

        return promise;
    }

    /**
     * Forwards a round-trip time from the socket to the dispatcher, if any handler is registered.
     */
    private void handleLatestRoundTripTime(int roundTripTime)
    {
        IAction1<Integer> handlers = _onLatestRoundTripTime;
        if (handlers != null)
        {
            handlers.invoke(roundTripTime);
        }
    }

    /**
     * Counts each message and its bytes before dispatch, so the totals include messages that no
     * handler received.
     */
    private void handleMessage(WebSocketReceiveArgs args)
    {
        __messagesReceived.increment();
        __bytesReceived.add(args.getByteCount());

        IAction1<WebSocketReceiveArgs> handlers = _onMessageReceived;
        if (handlers != null)
        {
            handlers.invoke(args);
        }
    }

    /**
     * Joins the four parts with underscores, for example ("u", "a", "s", "t") gives "u_a_s_t".
     */
    private static String obtainKey(String wmsUrl, String applicationId, String sessionId, String tag)
    {
        return StringExtensions.concat(new String[]{wmsUrl, "_", applicationId, "_", sessionId, "_", tag});
    }

    /**
     * Creates and opens a new connection for the key, then settles the first caller's promise and
     * the promises of every queued caller. On success all of them are registered as requesters; on
     * failure none are, and the socket is cleaned up.
     */
    private static void openConnectionToWms(String wmsUrl, String wmsAccessToken, final String connectionKey, final String requestingConnectionId, final Promise<WssServiceConnection> aPromise, IFunction1<String, IWebSocket> factory)
    {
        __log.info(connectionKey, StringExtensions.concat("Establishing media connection to a WebSocket Media Server at ", wmsUrl, "..."));

        // Wait = now − last failure − 5000. For example, a failure at 10000 and now at 12000 gives
        // −3000, so the open is delayed 3000 ms; with no failure (−1) the result is large and
        // positive, so there is no delay.
        long wait = UnixTimestamp.getUtcNowMillis() - __lastFailedConnectAttempt - __minimumWmsConnectAttemptInterval;
        long wait2 = 0;

        if (wait < 0)
        {
            wait2 = -1 * wait;
        }

        final WssServiceConnection newConnection = new WssServiceConnection(wmsUrl, wmsAccessToken, factory);
        newConnection.setConnectionKey(connectionKey);
        // The then and fail callbacks take __lock themselves, because they can run on another
        // thread after getInstance has released it.
        newConnection.open(wait2).then(new IAction1<Object>()
        {
            @Override
            public void invoke(Object result)
            {
                Promise<WssServiceConnection>[] promises = null;
                synchronized (__lock)
                {
                    __log.info(connectionKey, "Established media connection to the WebSocket Media Server.");

                    // Registers the connection and the first requester before
                    // processResolveComplete drops the pending mark, so a caller arriving in
                    // between finds it in __connections.
                    WssServiceConnection.registerConnection(connectionKey, requestingConnectionId, newConnection);

                    promises = WssServiceConnection.processResolveComplete(connectionKey);
                }

                // Promises are resolved after the lock is released, so their continuations do not
                // run while holding __lock.
                aPromise.resolve(newConnection);

                if (promises != null)
                {
                    for (Promise<WssServiceConnection> promise : promises)
                    {
                        promise.resolve(newConnection);
                    }
                }
            }
        }).fail(new IAction1<Exception>()
        {
            @Override
            public void invoke(Exception exception)
            {
                Promise<WssServiceConnection>[] promises = null;
                synchronized (__lock)
                {
                    // Stamped so the next open for any key is delayed by the five-second interval.
                    __lastFailedConnectAttempt = UnixTimestamp.getUtcNowMillis();

                    // Waiters are collected but not registered, since there is no connection for
                    // them to hold.
                    promises = WssServiceConnection.processResolveFailed(connectionKey);
                }

                // The failed connection is finalized outside the lock; it was never placed in
                // __connections, so the map is left as it was.
                newConnection.finalize();

                // One wrapped exception carrying the key goes to the first caller and every queued
                // caller.
                Exception failException = new Exception(StringExtensions.concat("Connection Key: ", connectionKey, ". Failed to connect to the WebSocket Media Server. ", exception.getMessage()));

                aPromise.reject(failException);

                if (promises != null)
                {
                    for (Promise<WssServiceConnection> promise : promises)
                    {
                        promise.reject(failException);
                    }
                }
            }
        });
    }

    /**
     * Opens the socket with the stored args; it runs directly or after a delay, and finalize may
     * have nulled the socket in between.
     */
    private void openWebSocketNow()
    {
        // Reads the socket under __lock, the same lock that guards the registry.
        synchronized (__lock)
        {
            IWebSocket webSocket = this.__webSocket;
            if (webSocket != null)
            {
                webSocket.open(this.__openArgs);
            }
            else
            {
                // Finalize has run: a late delayed open is dropped quietly; otherwise the missing
                // socket is only logged.
                if (this.__closing)
                {
                    return;
                }

                __log.debug(this.getConnectionKey(), "Could not open WebSocket. WebSocket not initialised.");
            }
        }
    }

    /**
     * Called under __lock after a successful open: drops the pending mark, registers every queued
     * requester id for the key, removes the queue and returns its promises so they can be resolved
     * outside the lock. Returns an empty array when nobody waited.
     */
    private static Promise<WssServiceConnection>[] processResolveComplete(String connectionId)
    {
        __resolvingConnectionKeys.tryRemove(connectionId);

        ArrayList<WssConnectionOpenAwaitArgs> awaitingMatch = new ArrayList<WssConnectionOpenAwaitArgs>();
        ArrayList<Promise<WssServiceConnection>> awaitingPromises = new ArrayList<Promise<WssServiceConnection>>();

        Holder<ArrayList<WssConnectionOpenAwaitArgs>> holderAwaitingMatch = new Holder<ArrayList<WssConnectionOpenAwaitArgs>>(awaitingMatch);
        boolean success = __awaitingConnections.tryGetValue(connectionId, holderAwaitingMatch);
        if (success)
        {
            awaitingMatch = holderAwaitingMatch.getValue();

            // Each waiter becomes a holder of the connection, so relinquish counts it before
            // closing.
            for (WssConnectionOpenAwaitArgs awaitArgs : awaitingMatch)
            {
                registerConnection(connectionId, awaitArgs.getRequestingConnectionId(), null);
                awaitingPromises.add(awaitArgs.getPromise());
            }

            holderAwaitingMatch = new Holder<ArrayList<WssConnectionOpenAwaitArgs>>(awaitingMatch);
            __awaitingConnections.tryRemove(connectionId, holderAwaitingMatch);
            awaitingMatch = holderAwaitingMatch.getValue();
        }

        // Copies the collected promises into an array; the unchecked cast is needed because Java
        // cannot create a generic array directly.
        return (Promise<WssServiceConnection>[])awaitingPromises.toArray(new Promise[0]);
    }

    /**
     * Failure counterpart of processResolveComplete: drops the pending mark and the queue,
     * returning the waiters' promises without registering any requester.
     */
    private static Promise<WssServiceConnection>[] processResolveFailed(String connectionId)
    {
        __resolvingConnectionKeys.tryRemove(connectionId);

        ArrayList<WssConnectionOpenAwaitArgs> awaitingMatch = new ArrayList<WssConnectionOpenAwaitArgs>();
        ArrayList<Promise<WssServiceConnection>> awaitingPromises = new ArrayList<Promise<WssServiceConnection>>();

        Holder<ArrayList<WssConnectionOpenAwaitArgs>> holderAwaitingMatch = new Holder<ArrayList<WssConnectionOpenAwaitArgs>>(awaitingMatch);
        boolean success = __awaitingConnections.tryGetValue(connectionId, holderAwaitingMatch);
        if (success)
        {
            awaitingMatch = holderAwaitingMatch.getValue();

            for (WssConnectionOpenAwaitArgs awaitArgs : awaitingMatch)
            {
                awaitingPromises.add(awaitArgs.getPromise());
            }

            holderAwaitingMatch = new Holder<ArrayList<WssConnectionOpenAwaitArgs>>(awaitingMatch);
            __awaitingConnections.tryRemove(connectionId, holderAwaitingMatch);
            awaitingMatch = holderAwaitingMatch.getValue();
        }

        return (Promise<WssServiceConnection>[])awaitingPromises.toArray(new Promise[0]);
    }

    /**
     * Close-complete callback from the socket: logs the status code and resolves the close promise
     * with the close args.
     */
    private void processWebSocketCloseComplete(WebSocketCloseCompleteArgs args)
    {
        PromiseBase promise = this.__onClosePromise;

        String connectionId = this.getConnectionKey();
        // A null key is replaced by an empty string for the log tag only.
        if (connectionId == null)
        {
            connectionId = "";
        }

        __log.info(connectionId, StringExtensions.concat("WebSocket media connection to WebSocket Media Server closed. Status code: ", args.getStatusCode().toString()));

        if (promise != null)
        {
            promise.resolve(args);
        }
    }

    /**
     * Adds one holder of the connection for a key; passing a null connection adds only the
     * requester id. Ids are appended to a list, so the same id registered twice must be
     * relinquished twice.
     */
    private static void registerConnection(String connectionId, String requestingConnectionId, WssServiceConnection webSocketConnection)
    {
        if (webSocketConnection != null)
        {
            __connections.addOrUpdate(connectionId, webSocketConnection);
        }

        Holder<ArrayList<String>> requestsHolder = new Holder<ArrayList<String>>(null);
        boolean success = __requestingConnectionIdsForWebSocketServiceId.tryGetValue(connectionId, requestsHolder);
        ArrayList<String> requests = requestsHolder.getValue();

        // The list exists already: append to it; otherwise create a one-element list below.
        if (success)
        {
            requests.add(requestingConnectionId);
            return;
        }

        requests = new ArrayList<String>();
        requests.add(requestingConnectionId);

        __requestingConnectionIdsForWebSocketServiceId.addOrUpdate(connectionId, requests);
    }

    /**
     * Retry state for the gateway request; static, so it is shared by every request in flight.
     */
    private static int __sendUseWebSocketsBackoff;
    private static TimeoutTimer __sendUseWebSocketsBackoffTimer;
    private static int __sendUseWebSocketsTimeout;
    private static long __sendUseWebSocketsTimestamp;

    /**
     * Starts a gateway request for a media server: resets the 200 ms backoff and the retry window
     * from openArgs' timeout, attaches a new promise to openArgs and sends once.
     */
    private static Future<Message> sendUseWebSocketService(final WssServiceOpenArgs openArgs)
    {
        final Promise<Message> promise = new Promise<Message>();

        __sendUseWebSocketsBackoff = 200;

        __sendUseWebSocketsTimeout = openArgs.getNoWebSocketMediaServerTimeout();
        // The start of the retry window, measured in stopwatch ticks and compared against in
        // doSendUseWebSocketService.
        __sendUseWebSocketsTimestamp = ManagedStopwatch.getTimestamp();

        // The promise travels inside openArgs so each retry settles the same future.
        openArgs.setPromise(promise);
        doSendUseWebSocketService(openArgs);

        return promise;
    }

    private void setDemuxer(WssDemuxer value)
    {
        this._demuxer = value;
    }

    private void setId(String value)
    {
        this._id = value;
    }

    /**
     * Socket callback for a failure after the open: records the failure time, tears the connection
     * down, then tells streaming-failure handlers.
     */
    private void streamFailure(WebSocketStreamFailureArgs args)
    {
        __lastFailedConnectAttempt = UnixTimestamp.getUtcNowMillis();

        __log.error(this.getConnectionKey(), StringExtensions.concat("WebSocket connection to a WebSocket Media Sever failed to stream successfully. Status code: ", args.getStatusCode().toString()), args.getException());

        // Teardown comes before notifying handlers, so a handler that calls getInstance again does
        // not get this dead connection back.
        fail();

        IAction1<Exception> streamingFailureHandlers = _onStreamingFailure;
        if (streamingFailureHandlers != null)
        {
            streamingFailureHandlers.invoke(args.getException());
        }
    }

    /**
     * Removes one occurrence of the requester id and returns true when no holder is left, also
     * deleting the key's entry. An unknown key also returns true.
     */
    private static boolean unregisterConnection(String connectionId, String requestingConnectionId)
    {
        Holder<ArrayList<String>> requestsHolder = new Holder<ArrayList<String>>(null);
        boolean success = __requestingConnectionIdsForWebSocketServiceId.tryGetValue(connectionId, requestsHolder);
        ArrayList<String> requests = requestsHolder.getValue();

        if (success)
        {
            requests.remove(requestingConnectionId);
        }

        // A null list means the key was never registered, and it is treated like an empty one.
        if (requests == null || ArrayListExtensions.getCount(requests) == 0)
        {
            requestsHolder = new Holder<ArrayList<String>>(requests);
            __requestingConnectionIdsForWebSocketServiceId.tryRemove(connectionId, requestsHolder);
            requests = requestsHolder.getValue();

            return true;
        }

        return false;
    }

    /**
     * The dispatcher is created lazily on the first add; it snapshots the list into an array
     * before invoking, so a handler may add or remove handlers during dispatch. Null values are
     * ignored.
     */
    public void addOnLatestRoundTripTime(IAction1<Integer> value)
    {
        if (value != null)
        {
            if (_onLatestRoundTripTime == null)
            {
                _onLatestRoundTripTime = new IAction1<Integer>()
                {
                    @Override
                    public void invoke(Integer value)
                    {
                        IAction1<Integer>[] handlerArray = new ArrayList<IAction1<Integer>>(__onLatestRoundTripTime).toArray(new IAction1[0]);

                        for (IAction1<Integer> handler : handlerArray)
                        {
                            handler.invoke(value);
                        }
                    }

                };
            }

            try
            {
                this.__onLatestRoundTripTime.add(value);
            }
            catch (Exception exception)
            {
                Log.error("Could not attach event listener.", exception);
            }
        }
    }

    /**
     * Same lazy dispatcher and snapshot pattern as addOnLatestRoundTripTime, for received
     * messages.
     */
    public void addOnMessageReceived(IAction1<WebSocketReceiveArgs> value)
    {
        if (value != null)
        {
            if (_onMessageReceived == null)
            {
                _onMessageReceived = new IAction1<WebSocketReceiveArgs>()
                {
                    @Override
                    public void invoke(WebSocketReceiveArgs value)
                    {
                        IAction1<WebSocketReceiveArgs>[] handlerArray = new ArrayList<IAction1<WebSocketReceiveArgs>>(__onMessageReceived).toArray(new IAction1[0]);

                        for (IAction1<WebSocketReceiveArgs> handler : handlerArray)
                        {
                            handler.invoke(value);
                        }
                    }

                };
            }

            try
            {
                this.__onMessageReceived.add(value);
            }
            catch (Exception exception)
            {
                Log.error("Could not attach event listener.", exception);
            }
        }
    }

    /**
     * Same lazy dispatcher and snapshot pattern, for streaming failures raised by streamFailure
     * and doSend.
     */
    public void addOnStreamingFailure(IAction1<Exception> value)
    {
        if (value != null)
        {
            if (_onStreamingFailure == null)
            {
                _onStreamingFailure = new IAction1<Exception>()
                {
                    @Override
                    public void invoke(Exception value)
                    {
                        IAction1<Exception>[] handlerArray = new ArrayList<IAction1<Exception>>(__onStreamingFailure).toArray(new IAction1[0]);

                        for (IAction1<Exception> handler : handlerArray)
                        {
                            handler.invoke(value);
                        }
                    }

                };
            }

            try
            {
                this.__onStreamingFailure.add(value);
            }
            catch (Exception exception)
            {
                Log.error("Could not attach event listener.", exception);
            }
        }
    }

    /**
     * Sends only while the socket reports open; a send that throws is logged and not counted. If
     * the socket is not open, the message is dropped and, when a streaming-failure handler exists,
     * that handler is told; without one, nothing happens.
     */
    protected void doSend(WebSocketSendArgs args)
    {
        IWebSocket webSocket = this.__webSocket;

        // Attempt to send.
        if (webSocket != null && webSocket.getIsOpen())
        {
            try
            {
                webSocket.send(args);
                __messagesSent.increment();
                __bytesSent.add(args.getByteCount());
            }
            catch (Exception e)
            {
                __log.warn(this.getConnectionKey(), "Issue while dispatching on the WebSocket Service Connection: ", e);
            }
        }
        else
        {
            IAction1<Exception> streamingFailureHandlers = _onStreamingFailure;
            if (streamingFailureHandlers != null)
            {
                // After a successful open, a closed socket means the link dropped, so the
                // connection is torn down before handlers hear of it; before any open only the
                // error is reported.
                if (this.__webSocketWasConnected)
                {
                    this.fail();
                    streamingFailureHandlers.invoke(new Exception(StringExtensions.concat(this.getConnectionKey(), " WebSocket connection to the WebSocket Media Server is down.")));
                }
                else
                {
                    streamingFailureHandlers.invoke(new Exception(StringExtensions.concat(this.getConnectionKey(), " WebSocket connection to the WebSocket Media Server is not open.")));
                }
            }
        }
    }

    /**
     * Called explicitly by disconnect, fail and the failed-open path. It marks the instance
     * closing, nulls the socket, closes the demuxer, unregisters itself from the key only if it is
     * the registered instance, clears the open args, closes an open socket and resolves the close
     * promise.
     */
    @Override
    protected void finalize()
    {
        // Set first, so a delayed openWebSocketNow that runs during or after cleanup returns
        // without logging.
        this.__closing = true;

        // Nulling the field at once makes getIsOpen false and makes doSend and
        // getLastRoundTripTime see no socket from here on.
        IWebSocket webSocket = this.__webSocket;
        this.__webSocket = null;

        __log.debug(this.getConnectionKey(), "Starting WebSocket connection cleanup...");

        WssDemuxer demuxer = this.getDemuxer();
        if (demuxer != null)
        {
            demuxer.close();
            this.setDemuxer(null);
        }

        WssServiceConnection existingConnection = null;

        Holder<WssServiceConnection> existingConnectionHolder = new Holder<WssServiceConnection>(null);
        // Removing the key, only while it still maps to this connection, lets the next getInstance
        // for it open a new connection instead of returning this one.
        synchronized (__lock)
        {
            // The identity check keeps a failed or replaced instance from removing a different
            // live connection stored under the same key.
            __connections.tryGetValue(this.getConnectionKey(), existingConnectionHolder);
            if (existingConnectionHolder.getValue() == this)
            {
                __connections.tryRemove(this.getConnectionKey(), existingConnectionHolder);
            }
        }
        existingConnection = existingConnectionHolder.getValue();

        __log.debug(this.getConnectionKey(), "Cleaning up open args...");

        // Clearing the callbacks means later socket events no longer reach this instance.
        WebSocketOpenArgs openArgs = this.__openArgs;
        if (openArgs != null)
        {
            openArgs.setOnSuccess(null);
            openArgs.setOnFailure(null);
            openArgs.setOnStreamFailure(null);
            openArgs.setHeaders(null);
            openArgs.setOnReceive(null);
            openArgs.setSender(null);
        }
        this.__openArgs = null;

        if (webSocket != null)
        {
            // This is a new delegate instance; it carries the id used in the constructor so the
            // registered one can be matched by id.
            webSocket.removeOnLatestRoundTripTime(new IActionDelegate1<Integer>()
            {
                @Override
                public void invoke(Integer value)
                {
                    handleLatestRoundTripTime(value);
                }

                @Override
                public String getId()
                {
                    return "fm.liveswitch.WssServiceConnection.handleLatestRoundTripTime";
                }
            });

            // Close is requested only when the socket is open, and the close-complete callback
            // then resolves the close promise with the close args.
            if (webSocket.getIsOpen())
            {
                WebSocketCloseArgs closeArgs = new WebSocketCloseArgs();

                closeArgs.setOnComplete(new IActionDelegate1<WebSocketCloseCompleteArgs>()
                {
                    @Override
                    public void invoke(WebSocketCloseCompleteArgs value)
                    {
                        processWebSocketCloseComplete(value);
                    }
                    @Override
                    public String getId()
                    {
                        return "fm.liveswitch.WssServiceConnection.processWebSocketCloseComplete";
                    }
                });

                __log.debug(this.getConnectionKey(), "Closing WebSocket...");
                webSocket.close(closeArgs);
            }
        }

        // The close promise is resolved with null here whether or not a close was requested; it is
        // null if relinquish was never called.
        PromiseBase onClosePromise = this.__onClosePromise;
        if (onClosePromise != null)
        {
            onClosePromise.resolve(null);
        }
    }

    /**
     * A static total across every instance.
     */
    public long getBytesReceived()
    {
        return __bytesReceived.getValue();
    }

    public long getBytesSent()
    {
        return __bytesSent.getValue();
    }

    protected String getConnectionKey()
    {
        return this.__connectionKey;
    }

    /* package-private */ WssDemuxer getDemuxer()
    {
        return this._demuxer;
    }

    public String getId()
    {
        return this._id;
    }

    /**
     * False once finalize has nulled the socket, whatever the socket's own state was.
     */
    public boolean getIsOpen()
    {
        IWebSocket webSocket = this.__webSocket;

        return (webSocket != null && webSocket.getIsOpen());
    }

    /**
     * Returns 0 once the socket is gone, rather than its last measurement.
     */
    public int getLastRoundTripTime()
    {
        IWebSocket webSocket = this.__webSocket;

        if (webSocket == null)
        {
            return 0;
        }

        return webSocket.getLastRoundTripTime();
    }

    public long getMessagesReceived()
    {
        return __messagesReceived.getValue();
    }

    public long getMessagesSent()
    {
        return __messagesSent.getValue();
    }

    /**
     * Builds the open args with callbacks into this instance, stores them, then opens the socket
     * now or after delay milliseconds. Returns the promise settled by connectSuccess or
     * connectFailure.
     */
    public Future<Object> open(long delay)
    {
        WebSocketOpenArgs openArgs = new WebSocketOpenArgs();
        openArgs.setOnSuccess(new IActionDelegate1<WebSocketOpenSuccessArgs>()
        {
            @Override
            public void invoke(WebSocketOpenSuccessArgs value)
            {
                connectSuccess(value);
            }
            @Override
            public String getId()
            {
                return "fm.liveswitch.WssServiceConnection.connectSuccess";
            }
        });
        openArgs.setOnFailure(new IActionDelegate1<WebSocketOpenFailureArgs>()
        {
            @Override
            public void invoke(WebSocketOpenFailureArgs value)
            {
                connectFailure(value);
            }
            @Override
            public String getId()
            {
                return "fm.liveswitch.WssServiceConnection.connectFailure";
            }
        });
        openArgs.setOnStreamFailure(new IActionDelegate1<WebSocketStreamFailureArgs>()
        {
            @Override
            public void invoke(WebSocketStreamFailureArgs value)
            {
                streamFailure(value);
            }
            @Override
            public String getId()
            {
                return "fm.liveswitch.WssServiceConnection.streamFailure";
            }
        });
        openArgs.setOnReceive(new IActionDelegate1<WebSocketReceiveArgs>()
        {
            @Override
            public void invoke(WebSocketReceiveArgs value)
            {
                handleMessage(value);
            }
            @Override
            public String getId()
            {
                return "fm.liveswitch.WssServiceConnection.handleMessage";
            }
        });
        openArgs.setHeaders(this.createHeaders());
        // The socket gets relay port 2; the demuxer made in the constructor reads from port 1.
        openArgs.setRelayPort(this.__messageRelay.getPort2());
        // Stream timeout 0 and a 1000 ms keep-alive are passed to the socket; how it applies them
        // is up to the socket.
        openArgs.setStreamTimeout(0);
        openArgs.setSender(this);
        openArgs.setKeepAliveInterval(1000);

        // Stored before opening, because openWebSocketNow reads the field rather than a parameter.
        this.__openArgs = openArgs;

        if (delay > 0)
        {
            try
            {
                // The delayed open runs on another thread, so openWebSocketNow checks whether
                // finalize ran in the meantime.
                ManagedThread.delay(delay).<Object>then(new IAction1<Object>()
                {
                    @Override
                    public void invoke(Object ignored)
                    {
                        openWebSocketNow();
                    }
                });
            }
            catch (Exception e)
            {
                // If the delay cannot be scheduled, the socket is opened at once instead of never.
                this.openWebSocketNow();
            }
        }
        else
        {
            this.openWebSocketNow();
        }

        return this.__onOpenPromise;
    }

    /**
     * Releases this requester's hold on the shared connection. The returned future resolves at
     * once when other holders remain; otherwise the socket is closed and finalize resolves it.
     */
    protected Future<WebSocketCloseCompleteArgs> relinquish(String requestingConnectionId)
    {
        // Created before unregistering, so finalize, reached through disconnect, finds the promise
        // to resolve.
        this.__onClosePromise = new Promise<WebSocketCloseCompleteArgs>();

        // Unregistering and disconnecting under the lock keep getInstance from handing out this
        // connection between the last release and its removal from __connections.
        synchronized (__lock)
        {
            if (unregisterConnection(this.getConnectionKey(), requestingConnectionId))
            {
                this.disconnect();
            }
            else
            {
                this.__onClosePromise.resolve(null);
            }
        }

        return this.__onClosePromise;
    }

    /**
     * A delegate is matched by its id, so a new delegate with the same id removes the stored one.
     * When the list empties, the dispatcher is nulled so events skip dispatch.
     */
    public void removeOnLatestRoundTripTime(IAction1<Integer> value)
    {
        if (value instanceof IActionDelegate1)
        {
            IAction1<Integer> scopedHandler = Global.findIActionDelegate1WithId(this.__onLatestRoundTripTime, ((IActionDelegate1<Integer>)value).getId());
            if (scopedHandler != null)
            {
                value = scopedHandler;
            }
        }


        try
        {
            this.__onLatestRoundTripTime.remove(value);
        }
        catch (Exception e)
        {
            // Ignored exception.
        }

        if (this.__onLatestRoundTripTime.size() == 0)
        {
            _onLatestRoundTripTime = null;
        }
    }

    /**
     * Same id-matching removal as removeOnLatestRoundTripTime, for message handlers.
     */
    public void removeOnMessageReceived(IAction1<WebSocketReceiveArgs> value)
    {
        if (value instanceof IActionDelegate1)
        {
            IAction1<WebSocketReceiveArgs> scopedHandler = Global.findIActionDelegate1WithId(this.__onMessageReceived, ((IActionDelegate1<WebSocketReceiveArgs>)value).getId());
            if (scopedHandler != null)
            {
                value = scopedHandler;
            }
        }


        try
        {
            this.__onMessageReceived.remove(value);
        }
        catch (Exception e)
        {
            // Ignored exception.
        }

        if (this.__onMessageReceived.size() == 0)
        {
            _onMessageReceived = null;
        }
    }

    /**
     * Same id-matching removal, for streaming-failure handlers.
     */
    public void removeOnStreamingFailure(IAction1<Exception> value)
    {
        if (value instanceof IActionDelegate1)
        {
            IAction1<Exception> scopedHandler = Global.findIActionDelegate1WithId(this.__onStreamingFailure, ((IActionDelegate1<Exception>)value).getId());
            if (scopedHandler != null)
            {
                value = scopedHandler;
            }
        }


        try
        {
            this.__onStreamingFailure.remove(value);
        }
        catch (Exception e)
        {
            // Ignored exception.
        }

        if (this.__onStreamingFailure.size() == 0)
        {
            _onStreamingFailure = null;
        }
    }

    /**
     * Wraps the bytes as a binary frame; delivery and failure handling are as in doSend.
     */
    public void sendBinaryData(byte[] message)
    {
        WebSocketSendArgs args = new WebSocketSendArgs();
        args.setBinaryMessage(message);
        doSend(args);
    }

    /**
     * Wraps the text as a text frame; delivery and failure handling are as in doSend.
     */
    public void sendString(String message)
    {
        WebSocketSendArgs args = new WebSocketSendArgs();
        args.setTextMessage(message);
        doSend(args);
    }

    /**
     * Must be set before open, since finalize and the registry methods look the connection up by
     * this key.
     */
    protected void setConnectionKey(String value)
    {
        this.__connectionKey = value;
    }
}
