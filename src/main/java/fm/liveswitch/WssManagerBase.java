/*
 * Runs one connection's media over a WebSocket service connection to a media server, and tracks
 * that stream's traffic. The constructor asks for the service connection without waiting for it.
 * When it arrives, processConnectionToWmsAvailable registers demuxer listeners and then sends the
 * signalling message. The server's media-stream-info reply, handled in processSignallingMessage,
 * gives the audio and video stream ids that start streaming, and subclasses build the local and
 * remote streamers. Change-media-parameters requests run one at a time, with the rest waiting in a
 * FIFO queue. All shared state is guarded by __lock, and stop() marks the manager stopping,
 * detaches it, rejects pending requests and hands the service connection back.
 */
package fm.liveswitch;

import java.util.ArrayList;

/**
 * The connection type parameter refers back to itself and to the stream types, so that
 * __connection can be the concrete WebSocket connection that owns this manager.
 */
abstract class WssManagerBase<TConnection extends WssWebSocketConnectionBase<TConnection, TStream, TAudioStream, TVideoStream, TDataStream, TDataChannel>, TStream extends StreamBase, TAudioStream extends IAudioStream, TVideoStream extends IVideoStream, TDataStream extends IDataStream<TDataChannel>, TDataChannel extends IDataChannel<TDataChannel>> {
    /**
     * One static logger serves every instance; it is obtained for WssManager, so output from this
     * base class appears under that name.
     */
    private static ILog __log = Log.getLogger(WssManager.class);

    /**
     * isServerVersion compares this string as a prefix of the recorded server version;
     * sendConnectionUpdate refuses all change requests when it matches.
     */
    private static String _version_1_19_1 = "1.19.1";

    protected int __audioBitrate;
    protected int __audioStreamId;
    /**
     * The single change request awaiting a server response, or null when none is outstanding; read
     * and written only under __lock.
     */
    private RequestPromisePair<WssChangeMediaParametersRequest> __currentChangeMediaParamtersRequest;
    private WssDemuxer __demuxer;
    protected WssLocalMediaStreamer __localMediaStreamer;
    protected WssPacketizer __packetizer;
    protected WssRemoteMediaStreamer __remoteMediaStreamer;
    private WssServiceConnection __serviceConnection;
    /**
     * Volatile so the unlocked fast-path checks see stop() at once; it is only ever set to true
     * inside __lock, and each path rechecks it there.
     */
    private volatile boolean __stopping;
    protected int __videoBitrate;
    protected int __videoStreamId;
    /**
     * Registered round-trip-time handlers, in the order they were added.
     */
    private java.util.List<IAction1<Integer>> __onRoundTripTime = new java.util.ArrayList<IAction1<Integer>>();
    /**
     * Composite invoker that fans one round-trip time out to every handler; null whenever no
     * handler is registered, so handleLatestRoundTripTime can skip the work.
     */
    private IAction1<Integer> _onRoundTripTime = null;

    /**
     * Null is ignored. The composite is built on the first add, and the list has no duplicate
     * check, so a handler added twice is invoked twice per measurement.
     */
    public void addOnRoundTripTime(final IAction1<Integer> value) {
        if (value != null) {
            if (_onRoundTripTime == null) {
                _onRoundTripTime = new IAction1<Integer>() {
                    public void invoke(final Integer roundTripTime) {
                        // copy the handlers so they can change while being invoked
                        java.util.List<IAction1<Integer>> handlers = new java.util.ArrayList<IAction1<Integer>>(__onRoundTripTime);

                        // Iterates the snapshot taken above, so a handler that adds or removes
                        // handlers does not disturb this pass.
                        for (IAction1<Integer> handler : handlers) {
                            handler.invoke(roundTripTime);
                        }
                    }
                };
            }

            try {
                __onRoundTripTime.add(value);
            } catch (Exception ex) {
                Log.error("Could not attach event listener.", ex);
            }
        }
    }

    /**
     * An IActionDelegate1 is matched by its id, so a freshly built delegate with the same id
     * removes the stored one. Only the first matching entry is removed, and the composite is
     * dropped once the list is empty.
     */
    public void removeOnRoundTripTime(IAction1<Integer> value) {
        if (value instanceof IActionDelegate1) {
            IAction1<Integer> nearestValue = Global.findIActionDelegate1WithId(__onRoundTripTime, ((IActionDelegate1<Integer>)value).getId());

            if(nearestValue != null) {
                value = nearestValue;
            }
        }

        try {
            __onRoundTripTime.remove(value);
        } catch (Exception ex) {
            // we don't care if these blow up
        }

        if (__onRoundTripTime.size() == 0) {
            _onRoundTripTime = null;
        }
    }

    private Object __lock = new Object();
    /**
     * Count of key-frame requests received from the server; incremented in handleKeyFrameRequest.
     */
    private AtomicLong __plisReceived = new AtomicLong(0L);
    /**
     * Count of key-frame requests this side sent; incremented in requestRemoteKeyFrame, even when
     * no service connection was there to send it.
     */
    private AtomicLong __plisRequested = new AtomicLong(0L);
    /**
     * Change requests waiting behind __currentChangeMediaParamtersRequest, served first in first
     * out by handleWssChangeMediaParametersResponse.
     */
    private ManagedConcurrentQueue<RequestPromisePair<WssChangeMediaParametersRequest>> __cachedChangeMediaParamtersRequests = new ManagedConcurrentQueue<RequestPromisePair<WssChangeMediaParametersRequest>>();
    /**
     * Makes processWebSocketFailure fail the connection at most once; later failures are dropped
     * without logging.
     */
    private volatile boolean __failedConnection = false;

    /**
     * Per-stream byte and message counters for traffic sent through this manager, keyed by stream
     * id and filled by trackSendStats.
     */
    private ManagedConcurrentDictionary<Integer, AtomicLong> _bytesSentPerStream = new ManagedConcurrentDictionary<Integer, AtomicLong>();
    private ManagedConcurrentDictionary<Integer, AtomicLong> _messagesSentPerStream = new ManagedConcurrentDictionary<Integer, AtomicLong>();

    /**
     * Returns 0 for a stream id that has never had a packet sent through dispatchEncodedPacket or
     * requestRemoteKeyFrame.
     */
    public long bytesSentForStream(int streamId) {
        AtomicLong sent = new AtomicLong(); Holder<AtomicLong> outSent=new Holder<AtomicLong>(sent);
        if (_bytesSentPerStream.tryGetValue(streamId, outSent)) {
            sent = outSent.getValue();
            return sent.getValue();
        }
        return 0L;
    }

    /**
     * Same lookup as bytesSentForStream, but counts packets instead of bytes; 0 when the stream id
     * is unknown.
     */
    public long messagesSentForStream(int streamId) {
        AtomicLong messages = new AtomicLong(); Holder<AtomicLong> outMessages=new Holder<AtomicLong>(messages);
        if (_messagesSentPerStream.tryGetValue(streamId, outMessages)) {
            messages = outMessages.getValue();
            return messages.getValue();
        }
        return 0L;
    }

    /**
     * Subclass hook that builds the outgoing streamer; called from streamLocalMedia while __lock
     * is held.
     */
    protected abstract WssLocalMediaStreamer createWssLocalMediaStreamer(LocalMedia audioMedia, LocalMedia videoMedia);

    /**
     * Subclass hook that builds the incoming streamer, fed by the given demuxer; streamRemoteMedia
     * starts it right after creation.
     */
    protected abstract WssRemoteMediaStreamer createWssRemoteMediaStreamer(RemoteMedia audioMedia, WssDemuxer demuxer, int audioStreamId, int videoStreamId, MediaStreamInfo audioMsi);

    /**
     * Subclass hook that makes the local video produce a key frame; called when the server
     * forwards a key-frame request.
     */
    protected abstract void requestKeyFrame();

    /**
     * The owning connection; stop() sets it to null, after which state updates, rejections and
     * failures no longer reach it.
     */
    WssWebSocketConnectionBase<TConnection, TStream, TAudioStream, TVideoStream, TDataStream, TDataChannel> __connection;
    /**
     * Identifier handed back through relinquish when this manager gives up the service connection.
     */
    private String __requestingConnectionId;

    /**
     * Returns at once. When the service-connection promise resolves,
     * processConnectionToWmsAvailable is run on a ManagedThread, not on the thread that resolved
     * the promise. When the promise fails, the connection is failed through
     * processWebSocketFailure.
     */
    public WssManagerBase(final WssServiceOpenArgs wssServiceOpenArgs, WssWebSocketConnectionBase<TConnection, TStream, TAudioStream, TVideoStream, TDataStream, TDataChannel> connection, IFunction1<String, IWebSocket> webSocketFactory) {
        __connection = connection;

        final Message wmsRequestMessage = wssServiceOpenArgs.getWmsRequestMessage();
        __requestingConnectionId = wssServiceOpenArgs.getRequestingConnectionId();
        IAction1<Exception> processFailure = new IAction1<Exception>() {
            @Override
            public void invoke(Exception ex) {
                processWebSocketFailure(ex);
            }
        };
        WssServiceConnection.getInstance(wmsRequestMessage.getApplicationId(), wmsRequestMessage.getUserId(), wmsRequestMessage.getDeviceId(), wmsRequestMessage.getClientId(), wssServiceOpenArgs, webSocketFactory)
                .then(new IAction1<WssServiceConnection>() {
                    @Override
                    public void invoke(final WssServiceConnection wssServiceConnection) {
                        ManagedThread.dispatch(new IAction0() {
                            @Override
                            public void invoke() {
                                processConnectionToWmsAvailable(wssServiceConnection, wmsRequestMessage);
                            }
                        });
                    }
                })
                .fail(processFailure);
    }


    /**
     * Reads the composite into a local once, so a concurrent removal that nulls the field between
     * the check and the call cannot cause a null dereference.
     */
    private void handleLatestRoundTripTime(int latestRoundTripTime) {
        IAction1<Integer> localOnRoundTripTime = _onRoundTripTime;
        if (localOnRoundTripTime != null) {
            localOnRoundTripTime.invoke(latestRoundTripTime);
        }
    }

    /**
     * The response's content is not examined: any response on a registered stream id completes
     * whichever request is current. With requests A, B and C submitted, A is sent and B and C
     * wait; the first response resolves A and sends B, the second resolves B and sends C, and the
     * third resolves C and leaves nothing current.
     */
    private void handleWssChangeMediaParametersResponse(WssChangeMediaParametersResponse response) {
        synchronized (__lock)
        {
            if (__currentChangeMediaParamtersRequest != null) {
                __currentChangeMediaParamtersRequest.getFulfillmentPromise().resolve(null);

                __currentChangeMediaParamtersRequest = null;

                // The holder starts out holding null, because the current request was just
                // cleared, so with an empty queue the current request stays null.
                Holder<RequestPromisePair<WssChangeMediaParametersRequest>> currentChangeMediaParamtersRequest = new Holder<RequestPromisePair<WssChangeMediaParametersRequest>>(__currentChangeMediaParamtersRequest);
                boolean believeWeHadAnotherOne = __cachedChangeMediaParamtersRequests.tryDequeue(currentChangeMediaParamtersRequest);
                __currentChangeMediaParamtersRequest = currentChangeMediaParamtersRequest.getValue();

                if (believeWeHadAnotherOne) {
                    if (__log.getIsDebugEnabled()) {
                        __log.debug(StringExtensions.format("Dispatching next change reqeust for streamId {0}", IntegerExtensions.toString(__currentChangeMediaParamtersRequest.getRequest().getStreamId())));
                    }

                    // The next request is sent while the lock is still held, so no new request can
                    // go out ahead of it.
                    dispatchEncodedPacket(__currentChangeMediaParamtersRequest.getRequest());
                }
            } else {
                // Reached when a response arrives with nothing outstanding, for example after
                // stop() has rejected and cleared all pending requests.
                __log.warn(StringExtensions.format("A response was received for a WssChangeMediaParamtersRequest with no active request", new Object[0]));
            }
        }
    }

    /**
     * Static, so the server API version recorded by any instance is seen by every instance; null
     * until the first media-stream-info message.
     */
    private static String _wmsVersion = null;

    /**
     * Prefix match against the recorded version; false while no version has been recorded.
     */
    private static boolean isServerVersion(String val) {
        String wmsVersion = _wmsVersion;
        return wmsVersion != null && wmsVersion.startsWith(val);
    }

    /**
     * Continues only while the owning connection exists, is not terminating and stop() has not
     * begun. In every other case the service connection is relinquished at once, so it is never
     * left held by a manager that will not use it.
     */
    private void processConnectionToWmsAvailable (WssServiceConnection newConnection, Message originalMessage) {
        WssWebSocketConnectionBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel> localConnection = __connection;
        if (localConnection != null && !localConnection.isTerminatingOrTerminated() && !__stopping) {
            WssSignallingMessage signallingMessage = new WssSignallingMessage(originalMessage);
            // The signalling message is serialized before the lock is taken, which keeps the
            // locked section short.
            DataBuffer buffer = signallingMessage.getInternalBuffer();
            byte[] bytes = buffer.toBytes();

            synchronized (__lock)
            {
                // Rechecked under the lock because stop() may have run after the unlocked check
                // above.
                if (!__stopping) {
                    __serviceConnection = newConnection;

                    __demuxer = __serviceConnection.getDemuxer();
                    // Listeners are keyed by the connection id, so the demuxer sends this
                    // connection's signalling messages and state updates here. Without a demuxer,
                    // only the round-trip-time listener is attached and no packetizer is created.
                    if (__demuxer != null) {
                        __demuxer.addOnSignallingMessage(localConnection.getId(), new IActionDelegate1<Message>() {
                            @Override
                            public void invoke(Message message) {
                                processSignallingMessage(message);
                            }

                            @Override
                            public String getId() {
                                return "fm.liveswitch.WssManagerBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel>.processSignallingMessage";
                            }
                        });

                        __demuxer.addOnConnectionStateUpdate(localConnection.getId(), new IActionDelegate1<ConnectionState>() {
                            @Override
                            public void invoke(ConnectionState state) {
                                connectionStateUpdate(state);
                            }

                            @Override
                            public String getId() {
                                return "fm.liveswitch.WssManagerBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel>.connectionStateUpdate";
                            }
                        });

                        // Created only once a demuxer exists; stop() sets it back to null.
                        __packetizer = new WssPacketizer();

                        // Streaming failures on the service connection go to the same once-only
                        // failure path as a failed connect.
                        newConnection.addOnStreamingFailure(new IActionDelegate1<Exception>() {
                            @Override
                            public void invoke(Exception ex) {
                                processWebSocketFailure(ex);
                            }

                            @Override
                            public String getId() {
                                return "fm.liveswitch.WssManagerBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel>.processWebSocketFailure";
                            }
                        });
                    }

                    // The id string given here is the one stop() later uses to detach this
                    // listener.
                    __serviceConnection.addOnLatestRoundTripTime(new IActionDelegate1<Integer>() {
                        @Override
                        public void invoke(Integer roundTripTime) {
                            handleLatestRoundTripTime(roundTripTime);
                        }

                        @Override
                        public String getId() {
                            return "fm.liveswitch.WssManagerBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel>.handleLatestRoundTripTime";
                        }
                    });
                } else {
                    // stop() won the race, so give the service connection back
                    newConnection.relinquish(__requestingConnectionId);
                    return;
                }
            }

            // the signalling message is sent only after the listeners above are set up
            newConnection.sendBinaryData(bytes);
        } else {
            // the connection is gone or stopping, so give the service connection back
            newConnection.relinquish(__requestingConnectionId);
        }
    }

    /**
     * Only media-stream-info messages are handled; every other type is logged as an error. The
     * version is recorded first, then the stream ids are read, rejections are checked, and only
     * then does streaming start under the lock.
     */
    private void processSignallingMessage(Message message) {
        if (Global.equals(message.getType(), MessageType.getWebSocketMediaStreamInfo()))
        {
            // The log line is written only when the reported version differs from the recorded
            // one, so repeated messages from the same server log once.
            if (_wmsVersion == null ||
                    !Global.equals(_wmsVersion, message.getApiVersion()))
            {
                _wmsVersion = message.getApiVersion();
                __log.info(StringExtensions.concat("Websocket Media Server version is ", _wmsVersion, "."));
            }

            ConnectionInfo connectionInfo = ConnectionInfo.fromJson(message.getPayload());

            // A stream missing from the reply keeps the unassigned sentinel rather than a real
            // stream id.
            int audioStreamId = WssStreamAssignment.getUnassigned();
            if (connectionInfo.getAudioStream() != null) {
                audioStreamId = connectionInfo.getAudioStream().getWebSocketStreamId();
            }

            int videoStreamId = WssStreamAssignment.getUnassigned();
            if (connectionInfo.getVideoStream() != null) {
                videoStreamId = connectionInfo.getVideoStream().getWebSocketStreamId();
            }

            // if the WMS rejects us, don't continue connecting.
            if (audioStreamId == WssStreamAssignment.getTerminallyRejected() || videoStreamId == WssStreamAssignment.getTerminallyRejected()) {
                rejectConnection(new Error(ErrorCode.WebSocketMediaServerRejectedConnectionTerminally, "WebSocket Media Server terminally rejected connection."));
                return;
            }
            if (audioStreamId == WssStreamAssignment.getRejectedChannelVideoStreamsAtCapacity() || videoStreamId == WssStreamAssignment.getRejectedChannelVideoStreamsAtCapacity()) {
                rejectConnection(new Error(ErrorCode.WebSocketMediaServerChannelVideoStreamCapacityReached, "WebSocket Media Server rejected Connection due to a capacity policy."));
                return;
            }

            // Cheap unlocked check, repeated under the lock below because stop() may win the race
            // in between.
            if (__stopping) {
                return;
            }

            synchronized (__lock)
            {
                if (__stopping) {
                    return;
                }

                if (__connection != null) {
                    final int finalAudioStreamId = audioStreamId;
                    final int finalVideoStreamId = videoStreamId;

                    // Media-change responses for both stream ids are routed to the same handler,
                    // so audio and video requests share the single outstanding slot and queue.
                    WssDemuxerBase localDemuxer = __demuxer;
                    localDemuxer.addOnMediaChangeResponse(IntegerExtensions.toString(finalAudioStreamId), new IActionDelegate1<WssChangeMediaParametersResponse>() {
                        @Override
                        public void invoke(WssChangeMediaParametersResponse response) {
                            handleWssChangeMediaParametersResponse(response);
                        }

                        @Override
                        public String getId() {
                            return "fm.liveswitch.WssManagerBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel>.handleWssChangeMediaParametersResponse";
                        }
                    });

                    localDemuxer.addOnMediaChangeResponse(IntegerExtensions.toString(finalVideoStreamId), new IActionDelegate1<WssChangeMediaParametersResponse>() {
                        @Override
                        public void invoke(WssChangeMediaParametersResponse response) {
                            handleWssChangeMediaParametersResponse(response);
                        }

                        @Override
                        public String getId() {
                            return "fm.liveswitch.WssManagerBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel>.handleWssChangeMediaParametersResponse";
                        }
                    });

                    // Hands the assigned ids and the video stream details to the connection, which
                    // goes on to start streaming.
                    __connection.streamOverWebSocket(audioStreamId, videoStreamId, connectionInfo.getVideoStream());
                }
            }
        }
        else
        {
            __log.error(StringExtensions.concat("Unrecognized signalling message ", message.getType(), "."));
        }
    }

    /**
     * The flag is checked and set without the lock, so it is the flag, not the lock, that limits
     * the connection to one failure. The error wraps the exception with the client-failure code.
     */
    private void processWebSocketFailure(Exception exception) {
        if (!__failedConnection)
        {
            __failedConnection = true;
            WssWebSocketConnectionBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel> localConnection = __connection;
            Error error = new Error(ErrorCode.WebSocketMediaClientFailure, exception);
            __log.error("Could not use WebSocket service connection in WssManager: ", exception);
            if (localConnection != null) {
                localConnection.fail(error);
            }
        }
    }

    /**
     * The error is set before the state moves through Failing to Failed, so code reacting to
     * either state change can already read it.
     */
    private void rejectConnection(Error error) {
        WssWebSocketConnectionBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel> localConnection = __connection;
        if (localConnection != null) {
            localConnection.setError(error);
            localConnection.setState(ConnectionState.Failing);
            localConnection.setState(ConnectionState.Failed);
        }
    }

    /**
     * Sends a closed connection state update for this connection over the open service connection.
     */
    private void sendCloseConnectionStateUpdate() {
        WssServiceConnection serviceConnection = __serviceConnection;

        // don't send this message if we don't have an open service connection
        if (serviceConnection == null || !serviceConnection.getIsOpen()) { return; }

        // can't send this message without a websocket connection
        WssWebSocketConnectionBase<TConnection, TStream, TAudioStream, TVideoStream, TDataStream, TDataChannel> connection = __connection;
        if (connection == null) { return; }

        // can't send this message without a connection identifier
        String connectionId = connection.getId();
        if (connectionId == null) { return; }

        // The Closed update carries only the connection id and is sent as raw binary over the
        // service connection.
        __log.debug(StringExtensions.format("Sending close state update for connection Id {0}", connectionId));
        WssConnectionStateUpdate connectionStateUpdate = new WssConnectionStateUpdate(connectionId, ConnectionState.Closed);
        serviceConnection.sendBinaryData(connectionStateUpdate.getBuffer().toBytes());
    }

    /**
     * Does nothing when there is no service connection, for example before it arrives or after
     * stop(). Send statistics are recorded only for packets actually handed over, using the
     * serialized length.
     */
    protected void dispatchEncodedPacket(WssPacket packet) {
        WssServiceConnection localServiceConnection = __serviceConnection;
        if (localServiceConnection != null) {
            byte[] bytes = packet.getBuffer().toBytes();
            localServiceConnection.sendBinaryData(bytes);
            
            trackSendStats(packet.getStreamId(), ArrayExtensions.getLength(bytes));
        }
    }

    /**
     * Gets or creates the stream's byte and message counters, then adds to them. For stream 3, a
     * first 200-byte packet creates both counters and leaves 200 bytes and 1 message; a second,
     * 150-byte packet brings them to 350 and 2.
     */
    private void trackSendStats(int streamId, long sendLength) {
        AtomicLong bytesSent = new AtomicLong(); Holder<AtomicLong> outBytesSent=new Holder<AtomicLong>(bytesSent);
        // True when a byte counter for this stream already exists, in which case the holder now
        // holds it.
        boolean forceAdd = _bytesSentPerStream.tryGetValue(streamId, outBytesSent);
        bytesSent = outBytesSent.getValue();

        if (!forceAdd) {
            bytesSent = new AtomicLong();
            // The return value of tryAdd is not checked; the newly created counter is the one
            // incremented.
            _bytesSentPerStream.tryAdd(streamId, bytesSent);
        }
        bytesSent.add(sendLength);

        AtomicLong messagesSent = new AtomicLong(); Holder<AtomicLong> outMessagesSent=new Holder<AtomicLong>(messagesSent);
        forceAdd = _messagesSentPerStream.tryGetValue(streamId, outMessagesSent);
        messagesSent = outMessagesSent.getValue();

        if (!forceAdd) {
            messagesSent = new AtomicLong();
            _messagesSentPerStream.tryAdd(streamId, messagesSent);
        }
        messagesSent.increment();
    }

    /**
     * The returned promise is resolved when the server's response is handled. If a request is
     * already outstanding, this one waits in the queue and is sent later by the response handler.
     * Sending happens under the lock, so requests go out in the order they were submitted.
     */
    protected Promise<Object> dispatchChangeMediaParametersRequest(WssChangeMediaParametersRequest changeMediaParametersRequest) {
        Promise<Object> promise = new Promise<Object>();
        RequestPromisePair<WssChangeMediaParametersRequest> requestPromisePair = new RequestPromisePair<WssChangeMediaParametersRequest>(changeMediaParametersRequest, promise);
        synchronized (__lock) {
            if (__currentChangeMediaParamtersRequest != null) {
                __cachedChangeMediaParamtersRequests.enqueue(requestPromisePair);
                return promise;
            }

            __currentChangeMediaParamtersRequest = requestPromisePair;

            if (__log.getIsDebugEnabled()) {
                __log.debug(StringExtensions.format("Dispatching change request for streamId {0}", IntegerExtensions.toString(changeMediaParametersRequest.getStreamId())));
            }
            dispatchEncodedPacket(changeMediaParametersRequest);
        }

        return promise;
    }

    /**
     * Called by the demuxer for this connection's id. A Failing state gets a media-server error
     * attached before the state is applied, so listeners see both together.
     */
    public void connectionStateUpdate(ConnectionState connectionState) {
        WssWebSocketConnectionBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel> localConnection = __connection;
        if (localConnection != null) {
            if (Global.equals(connectionState, ConnectionState.Failing)) {
                localConnection.setError(new Error(ErrorCode.WebSocketMediaServerToMediaServerError, "Media server reported stream failure."));
            }
            localConnection.setState(connectionState);
        }
    }

    /**
     * Zero until streamRemoteMedia has created a remote streamer.
     */
    public long getAudioJitter() {
        WssRemoteMediaStreamer localRemoteMediaStreamer = __remoteMediaStreamer;
        return localRemoteMediaStreamer != null ? localRemoteMediaStreamer.getAudioJitter() : 0;
    }

    /**
     * The last value set by streamLocalMedia or streamRemoteMedia, whichever ran last.
     */
    public int getAudioStreamId() {
        return __audioStreamId;
    }

    /**
     * Totals for the whole service connection, as opposed to the per-stream counts this manager
     * keeps; zero when no service connection is set.
     */
    public long getBytesReceived() {
        WssServiceConnection localServiceConnection = __serviceConnection;
        return localServiceConnection != null ? localServiceConnection.getBytesReceived() : 0;
    }

    /**
     * Delegates to the demuxer's per-stream count; the demuxer is assigned once the service
     * connection is available.
     */
    public long bytesReceivedForStream(int streamId) {
        return __demuxer.bytesReceived(streamId);
    }

    /**
     * Whole-connection total as reported by the service connection; zero before it arrives and
     * after stop() clears it.
     */
    public long getBytesSent() {
        WssServiceConnection localServiceConnection = __serviceConnection;
        return localServiceConnection != null ? localServiceConnection.getBytesSent() : 0;
    }

    /**
     * Whole-connection message count; zero without a service connection.
     */
    public long getMessagesReceived() {
        WssServiceConnection localServiceConnection = __serviceConnection;
        return localServiceConnection != null ? localServiceConnection.getMessagesReceived() : 0;
    }

    /**
     * Per-stream message count kept by the demuxer; needs the demuxer to be set.
     */
    public long messagesReceivedForStream(int streamId) {
        return __demuxer.messagesReceived(streamId);
    }

    /**
     * Whole-connection sent-message count; zero without a service connection.
     */
    public long getMessagesSent() {
        WssServiceConnection localServiceConnection = __serviceConnection;
        return localServiceConnection != null ? localServiceConnection.getMessagesSent() : 0;
    }

    /**
     * Number of times handleKeyFrameRequest has run since this manager was created.
     */
    public long getPlisReceived() {
        return __plisReceived.getValue();
    }

    /**
     * Number of calls to requestRemoteKeyFrame, whether or not anything was sent.
     */
    public long getPlisRequested() {
        return __plisRequested.getValue();
    }

    /**
     * Zero until a remote streamer exists.
     */
    public long getRemoteAudioFrameRate() {
        WssRemoteMediaStreamer localRemoteMediaStreamer = __remoteMediaStreamer;
        return localRemoteMediaStreamer != null ? localRemoteMediaStreamer.getAudioFrameRate() : 0;
    }

    /**
     * Zero until a remote streamer exists.
     */
    public long getRemoteVideoFrameRate() {
        WssRemoteMediaStreamer localRemoteMediaStreamer = __remoteMediaStreamer;
        return localRemoteMediaStreamer != null ? localRemoteMediaStreamer.getVideoFrameRate() : 0;
    }

    /**
     * Gets the last recorded round-trip time of the service connection.
     */
    public int getRoundTripTime() {
        // Zero when no service connection is set.
        WssServiceConnection localServiceConnection = __serviceConnection;
        return localServiceConnection != null ? localServiceConnection.getLastRoundTripTime() : 0;
    }

    /**
     * Gets the identifier of the service connection associated with this stream.
     */
    public String getServiceConnectionId() {
        // Null when no service connection is set.
        WssServiceConnection localServiceConnection = __serviceConnection;
        return localServiceConnection != null ? localServiceConnection.getId() : null;
    }

    /**
     * Zero until a remote streamer exists.
     */
    public long getVideoJitter() {
        WssRemoteMediaStreamer localRemoteMediaStreamer = __remoteMediaStreamer;
        return localRemoteMediaStreamer != null ? localRemoteMediaStreamer.getVideoJitter() : 0;
    }

    /**
     * The last value set by streamLocalMedia or streamRemoteMedia.
     */
    public int getVideoStreamId() {
        return __videoStreamId;
    }

    /**
     * Registered per video stream id in streamLocalMedia. It asks the subclass for a key frame
     * first and only then counts the request.
     */
    public void handleKeyFrameRequest() {
        requestKeyFrame();
        __plisReceived.increment();
    }

    /**
     * Sends a key-frame request for the given stream id and counts it in that stream's send
     * statistics.
     */
    public void requestRemoteKeyFrame(int localStreamId) {
        WssKeyFrameRequest keyFrameRequest = new WssKeyFrameRequest(localStreamId);
        WssServiceConnection localServiceConnection = __serviceConnection;
        if (localServiceConnection != null) {
            byte[] bytes = keyFrameRequest.getBuffer().toBytes();
            localServiceConnection.sendBinaryData(keyFrameRequest.getBuffer().toBytes());

            trackSendStats(localStreamId, ArrayExtensions.getLength(bytes));
        }
        // Incremented even when no service connection was there to send the request.
        __plisRequested.increment();
    }

    /**
     * Sends change media parameters requests for the requested audio and video updates.
     */
    public void sendConnectionUpdate(final Promise<Object> promise, boolean updateMuteLocalAudio, boolean muteLocalAudio, boolean updateDisableLocalAudio, boolean disableLocalAudio, boolean updateDisableRemoteAudio, boolean disableRemoteAudio, boolean updateMuteLocalVideo, boolean muteLocalVideo, boolean updateDisableLocalVideo, boolean disableLocalVideo, boolean updateDisableRemoteVideo, boolean disableRemoteVideo) {
        if (__log.getIsVerboseEnabled()) {
            __log.verbose(StringExtensions.format("Connection Update Audio: updateMuteLocalAudio {0}, muteLocalAudio {1}, updateDisableLocalAudio {2}, disableLocalAudio {3}, updateDisableRemoteAudio {4}, disableRemoteAudio {5}", new Object[]{BooleanExtensions.toString(updateMuteLocalAudio), BooleanExtensions.toString(muteLocalAudio), BooleanExtensions.toString(updateDisableLocalAudio), BooleanExtensions.toString(disableLocalAudio), BooleanExtensions.toString(updateDisableRemoteAudio), BooleanExtensions.toString(disableRemoteAudio)}));
            __log.verbose(StringExtensions.format("Connection Update Video: updateMuteLocalVideo {0}, muteLocalVideo {1}, updateDisableLocalVideo {2}, disableLocalVideo {3}, updateDisableRemoteVideo {4}, disableRemoteVideo {5}", new Object[]{BooleanExtensions.toString(updateMuteLocalVideo), BooleanExtensions.toString(muteLocalVideo), BooleanExtensions.toString(updateDisableLocalVideo), BooleanExtensions.toString(disableLocalVideo), BooleanExtensions.toString(updateDisableRemoteVideo), BooleanExtensions.toString(disableRemoteVideo)}));
        }

        // When the recorded server version starts with the version string, the whole update is
        // rejected before any request is built.
        if (isServerVersion(_version_1_19_1)) {
            promise.reject(new Exception("The 1.19.1 server does not support change media parameters requests"));
            return;
        }

        // Collects the change requests to send. Example: muting local audio and disabling remote
        // video gives two requests, one on the audio stream id and one on the video stream id.
        final ArrayList<WssChangeMediaParametersRequest> allRequests = new ArrayList<WssChangeMediaParametersRequest>();

        // Local mute and disable changes need a local streamer; a mute flag and a disable flag for
        // the same stream are merged into one request.
        if (__localMediaStreamer != null) {
            if (updateMuteLocalAudio || updateDisableLocalAudio) {
                WssChangeMediaParametersRequest updateAudioOut = new WssChangeMediaParametersRequest(__audioStreamId);
                if (updateMuteLocalAudio) updateAudioOut.setMuteRequested(muteLocalAudio);
                if (updateDisableLocalAudio) updateAudioOut.setDisableRequested(disableLocalAudio);
                allRequests.add(updateAudioOut);
            }

            if (updateMuteLocalVideo || updateDisableLocalVideo) {
                WssChangeMediaParametersRequest updateVideoOut = new WssChangeMediaParametersRequest(__videoStreamId);
                if (updateMuteLocalVideo) updateVideoOut.setMuteRequested(muteLocalVideo);
                if (updateDisableLocalVideo) updateVideoOut.setDisableRequested(disableLocalVideo);

                allRequests.add(updateVideoOut);
            }
        }

        // Remote disable changes need a remote streamer; they use the same stream ids as the local
        // requests, so the same stream can receive both an outgoing and an incoming request.
        if (__remoteMediaStreamer != null) {
            if (updateDisableRemoteAudio) {
                WssChangeMediaParametersRequest updateAudioIn = new WssChangeMediaParametersRequest(__audioStreamId);
                updateAudioIn.setDisableRequested(disableRemoteAudio);
                allRequests.add(updateAudioIn);
            }

            if (updateDisableRemoteVideo) {
                WssChangeMediaParametersRequest updateVideoIn = new WssChangeMediaParametersRequest(__videoStreamId);
                updateVideoIn.setDisableRequested(disableRemoteVideo);

                allRequests.add(updateVideoIn);
            }
        }

        // Every request goes through dispatchChangeMediaParametersRequest, so only the first is
        // sent at once and the others wait for earlier responses.
        if (ArrayListExtensions.getCount(allRequests) > 0) {
            final ArrayList<Promise<Object>> promises = new ArrayList<Promise<Object>>();

            if (__log.getIsDebugEnabled()) {
                __log.debug(StringExtensions.format("Submitting {0} change media requests ", IntegerExtensions.toString(ArrayListExtensions.getCount(allRequests))));
            }

            for (WssChangeMediaParametersRequest entry : allRequests) {
                promises.add(dispatchChangeMediaParametersRequest(entry));
            }

            IAction1<Object> onAllComplete = new IAction1<Object>() {
                @Override
                public void invoke(Object none) {
                    promise.resolve(null);
                }
            };
            IAction1<Exception> onAnyFailed = new IAction1<Exception>() {
                @Override
                public void invoke(Exception ex) {
                    promise.reject(ex);
                }
            };
            // The caller's promise resolves after every request's promise resolves and is rejected
            // by the first failure, including the rejections stop() issues.
            PromiseBase.all((Future[]) promises.toArray(new Promise[0])).then(onAllComplete).fail(onAnyFailed);
        } else {
            // With nothing to change, the caller's promise resolves at once.
            promise.resolve(null);
        }
    }

    /**
     * A second call returns an already-resolved future. The first call marks stopping under the
     * lock, detaches the service-connection listeners, stops the streamers, sends the Closed
     * update, relinquishes the service connection, removes the demuxer handlers, rejects every
     * pending change request and clears the references. The returned future is the one from
     * relinquish.
     */
    public Future<WebSocketCloseCompleteArgs> stop() {

        if (__stopping) {
            return PromiseBase.resolveNow(new WebSocketCloseCompleteArgs());
        }

        synchronized (__lock)
        {
            if (__stopping) {
                return PromiseBase.resolveNow(new WebSocketCloseCompleteArgs());
            }

            __stopping = true;

            // Fields are copied into locals so that the rest of stop() works on a fixed set of
            // objects.
            WssWebSocketConnectionBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel> localConnection = __connection;
            WssServiceConnection localServiceConnection = __serviceConnection;
            WssLocalMediaStreamer localLocalMediaStreamer = __localMediaStreamer;
            WssRemoteMediaStreamer localRemoteMediaStreamer = __remoteMediaStreamer;
            WssDemuxerBase localDemuxer = __demuxer;

            try {
                if (localServiceConnection != null) {
                    // The delegate is a new object carrying the same id string as the one
                    // registered in processConnectionToWmsAvailable; that id is what identifies
                    // the listener to detach.
                    localServiceConnection.removeOnStreamingFailure(new IActionDelegate1<Exception>() {
                        @Override
                        public void invoke(Exception ex) {
                            processWebSocketFailure(ex);
                        }

                        @Override
                        public String getId() {
                            return "fm.liveswitch.WssManagerBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel>.processWebSocketFailure";
                        }
                    });
                    localServiceConnection.removeOnLatestRoundTripTime(new IActionDelegate1<Integer>() {
                        @Override
                        public void invoke(Integer roundTripTime) {
                            handleLatestRoundTripTime(roundTripTime);
                        }

                        @Override
                        public String getId() {
                            return "fm.liveswitch.WssManagerBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel>.handleLatestRoundTripTime";
                        }
                    });
                }

                // Errors while stopping the streamers are logged, and stop() goes on, so the
                // connection is still relinquished.
                if (localLocalMediaStreamer != null) {
                    localLocalMediaStreamer.stop();
                }

                if (localRemoteMediaStreamer != null) {
                    localRemoteMediaStreamer.stop();
                }
            } catch (Exception ex) {
                __log.error("Exception when stopping WssManager", ex);
            }

            try
            {
                // Sent before relinquishing and before __serviceConnection is cleared, because
                // that method reads the field and gives up when it is null or closed.
                sendCloseConnectionStateUpdate();
            }
            catch (Exception ex)
            {
                __log.error("Exception when sending stream close update in WssManager", ex);
            }

            // When no service connection was ever set, an already-resolved future stands in for
            // the relinquish result.
            Future<WebSocketCloseCompleteArgs> streamingStopped = localServiceConnection != null ? localServiceConnection.relinquish(__requestingConnectionId) : PromiseBase.resolveNow(new WebSocketCloseCompleteArgs());

            if (localDemuxer != null) {
                // Removal uses the handleKeyFrameRequest id, matching the registration made in
                // streamLocalMedia.
                localDemuxer.removeOnKeyFrameRequestReceived(IntegerExtensions.toString(__videoStreamId), new IActionDelegate0() {
                    @Override
                    public String getId() {
                        return "fm.liveswitch.WssManagerBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel>.handleKeyFrameRequest";
                    }

                    @Override
                    public void invoke() {
                        requestKeyFrame();
                    }
                });
                localDemuxer.removeOnMediaChangeResponse(IntegerExtensions.toString(__audioStreamId), new IActionDelegate1<WssChangeMediaParametersResponse>() {
                    @Override
                    public void invoke(WssChangeMediaParametersResponse response) {
                        handleWssChangeMediaParametersResponse(response);
                    }

                    @Override
                    public String getId() {
                        return "fm.liveswitch.WssManagerBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel>.handleWssChangeMediaParametersResponse";
                    }
                });
                localDemuxer.removeOnMediaChangeResponse(IntegerExtensions.toString(__videoStreamId), new IActionDelegate1<WssChangeMediaParametersResponse>() {
                    @Override
                    public void invoke(WssChangeMediaParametersResponse response) {
                        handleWssChangeMediaParametersResponse(response);
                    }

                    @Override
                    public String getId() {
                        return "fm.liveswitch.WssManagerBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel>.handleWssChangeMediaParametersResponse";
                    }
                });

                // Signalling and state handlers were registered under the connection id, so they
                // can only be removed while that id is known.
                if (localConnection != null)
                {
                    localDemuxer.removeOnSignallingMessage(localConnection.getId(), new IActionDelegate1<Message>() {
                        @Override
                        public void invoke(Message message) {
                            processSignallingMessage(message);
                        }

                        @Override
                        public String getId() {
                            return "fm.liveswitch.WssManagerBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel>.processSignallingMessage";
                        }
                    });
                    localDemuxer.removeOnConnectionStateUpdate(localConnection.getId(), new IActionDelegate1<ConnectionState>() {
                        @Override
                        public void invoke(ConnectionState state) {
                            connectionStateUpdate(state);
                        }

                        @Override
                        public String getId() {
                            return "fm.liveswitch.WssManagerBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel>.connectionStateUpdate";
                        }
                    });
                }
            }

            // The in-flight request is rejected first, then every queued request in turn, so no
            // caller is left waiting on a promise.
            if (__currentChangeMediaParamtersRequest != null) {
                __currentChangeMediaParamtersRequest.getFulfillmentPromise().reject(null);
                __currentChangeMediaParamtersRequest = null;
            }

            Holder<RequestPromisePair<WssChangeMediaParametersRequest>> currentChangeMediaParamtersRequest = new Holder<RequestPromisePair<WssChangeMediaParametersRequest>>(__currentChangeMediaParamtersRequest);
            boolean believeWeHadAnotherOne = __cachedChangeMediaParamtersRequests.tryDequeue(currentChangeMediaParamtersRequest);
            __currentChangeMediaParamtersRequest = currentChangeMediaParamtersRequest.getValue();

            // reject every queued request
            while(believeWeHadAnotherOne) {
                __currentChangeMediaParamtersRequest.getFulfillmentPromise().reject(null);
                __currentChangeMediaParamtersRequest = null;

                currentChangeMediaParamtersRequest = new Holder<RequestPromisePair<WssChangeMediaParametersRequest>>(null);
                believeWeHadAnotherOne = __cachedChangeMediaParamtersRequests.tryDequeue(currentChangeMediaParamtersRequest);
                __currentChangeMediaParamtersRequest = currentChangeMediaParamtersRequest.getValue();
            }

            // Clearing these makes later sends, key-frame requests and state updates into no-ops,
            // since each of them checks for null.
            __connection = null;
            __packetizer = null;
            __serviceConnection = null;

            return streamingStopped;
        }
    }

    /**
     * Ignored once stopping has begun. Otherwise it builds the local streamer through the subclass
     * and records the stream ids and bitrates that sendConnectionUpdate later uses.
     */
    public void streamLocalMedia (LocalMedia audioMedia, LocalMedia videoMedia, int audioStreamId, int videoStreamId, int audioBitrate, int videoBitrate) {
        if (__stopping) {
            return;
        }

        synchronized (__lock)
        {
            if (__stopping) {
                return;
            }

            __localMediaStreamer = createWssLocalMediaStreamer(audioMedia, videoMedia);
            __audioStreamId = audioStreamId;
            __videoStreamId = videoStreamId;
            __audioBitrate = audioBitrate;
            __videoBitrate = videoBitrate;

            // Key-frame requests are listened for only when video can be streamed and a demuxer
            // exists; they are keyed by the video stream id.
            if (__localMediaStreamer.canStreamVideo()) {
                WssDemuxerBase localDemuxer = __demuxer;
                if (localDemuxer != null) {
                    localDemuxer.addOnKeyFrameRequestReceived(IntegerExtensions.toString(__videoStreamId), new IActionDelegate0() {
                        @Override
                        public String getId() {
                            return "fm.liveswitch.WssManagerBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel>.handleKeyFrameRequest";
                        }

                        @Override
                        public void invoke() {
                            handleKeyFrameRequest();
                        }
                    });
                }
            }
        }
    }

    /**
     * Ignored once stopping has begun. The stream ids are stored even without a demuxer, but the
     * remote streamer is created and started only when a demuxer exists.
     */
    public void streamRemoteMedia (RemoteMedia remoteMedia, int audioStreamId, int videoStreamId, MediaStreamInfo audioMsi) {
        if (__stopping) {
            return;
        }

        synchronized (__lock)
        {
            if (__stopping) {
                return;
            }

            __audioStreamId = audioStreamId;
            __videoStreamId = videoStreamId;

            WssDemuxer localDemuxer = __demuxer;

            if (localDemuxer != null) {
                __remoteMediaStreamer = createWssRemoteMediaStreamer(remoteMedia, localDemuxer, audioStreamId, videoStreamId, audioMsi);

                // Started while the lock is still held, so stop() cannot run between creating the
                // streamer and starting it.
                __remoteMediaStreamer.start();
            }
        }
    }


}
