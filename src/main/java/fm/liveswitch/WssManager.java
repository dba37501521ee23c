/*
 * Streams locally processed audio and video out over the WebSocket connection and reports stats
 * for both directions. streamLocalMedia lets the base class set up, then starts the local streamer
 * with delegates that route each processed frame to onAudioFrame or onVideoFrame. Those wrap the
 * timestamp to 32 bits, build a WssMediaPacket through the packetizer, pass it to
 * dispatchEncodedPacket and count the frame for frame rate stats. Track stats and key frame
 * requests go to the local streamer, while receiver stats come from counters kept by the base
 * class.
 */
package fm.liveswitch;

class WssManager extends WssManagerBase<WssWebSocketConnection, Stream, AudioStream, VideoStream, DataStream, DataChannel>{

    /**
     * Creates a new WssManager instance.
     */
    public WssManager (WssServiceOpenArgs wssServiceOpenArgs, WssWebSocketConnectionBase<WssWebSocketConnection, Stream, AudioStream, VideoStream, DataStream, DataChannel> wssWebSocketConnection, IFunction1<String, IWebSocket> onRequestWebSocket) {
        super(wssServiceOpenArgs, wssWebSocketConnection, onRequestWebSocket);
    }

    private static ILog __log = Log.getLogger(WssManager.class);

    /**
     * Last wrapped timestamp sent for each media kind, kept only to notice and log when the
     * wrapped value goes backwards.
     */
    private long __lastVideoTs = 0;
    private long __lastAudioTs = 0;

    // Any time we receive a custom encoded audio frame, simply dump it through the network connection
    private void onAudioFrame(AudioFrame audioFrame) {
        // The system timestamp is taken modulo 2^32 so it fits the 32-bit timestamp field of
        // WssMediaPacket; for example 4294967300 becomes 4, and if the last value was 4294967290
        // the drop is logged as a reset.
        long timestampReset = audioFrame.getSystemTimestamp()%4294967296l;
        if(timestampReset < __lastAudioTs){
            __log.debug(StringExtensions.format("Audio timestamp has reset. Last value was {0}, next value will be {1}", LongExtensions.toString(__lastAudioTs), LongExtensions.toString(timestampReset)));
        }
        __lastAudioTs = timestampReset;
        // The bytes of the frame's last buffer become the payload, and __audioStreamId becomes the
        // packet's stream id, which WssPacket rejects above 255.
        dispatchEncodedPacket(__packetizer.processAudioFrame(__audioStreamId, audioFrame.getLastBuffer().getDataBuffer().toBytes(), timestampReset));

        // Update frame rate stats
        __audioFrameStats.frameReceived(UnixTimestamp.getUtcNowMillis());
    }

    // Any time we receive a custom encoded video frame, simply dump it through the network connection
    private void onVideoFrame(VideoFrame videoFrame) {
        // Same 32-bit wrap as the audio path, with its own last value so audio and video resets
        // are tracked separately.
        long timestampReset = videoFrame.getSystemTimestamp()%4294967296l;
        if(timestampReset < __lastVideoTs){
            __log.debug(StringExtensions.format("Video timestamp has reset. Last value was {0}, next value will be {1}", LongExtensions.toString(__lastVideoTs), LongExtensions.toString(timestampReset)));
        }
        __lastVideoTs = timestampReset;
        // Width and height come from the frame's buffer and go into the packet's 14-bit resolution
        // fields, which hold values up to 16383.
        dispatchEncodedPacket(__packetizer.processVideoFrame(__videoStreamId, videoFrame.getLastBuffer().getDataBuffer().toBytes(), timestampReset, videoFrame.getBuffer().getWidth(), videoFrame.getBuffer().getHeight()));

        // Update frame rate stats
        __videoFrameStats.frameReceived(UnixTimestamp.getUtcNowMillis());
    }

    /**
     * Fed with the arrival time of each sent frame by onAudioFrame and onVideoFrame, and read by
     * getLocalAudioFrameRate and getLocalVideoFrameRate.
     */
    private WssFrameStats __audioFrameStats = new WssFrameStats(120);
    private WssFrameStats __videoFrameStats = new WssFrameStats(120);

    @Override
    protected WssLocalMediaStreamer createWssLocalMediaStreamer(LocalMedia audioToStream, LocalMedia videoToStream) {
        // The streamer is built from the connection's own audio and video streams rather than from
        // the LocalMedia arguments; with no connection null is returned.
        if (__connection != null) {
            return new WssLocalMediaStreamer(__connection.getAudioStream(), __connection.getVideoStream());
        }
        return null;
    }

    @Override
    protected WssRemoteMediaStreamer createWssRemoteMediaStreamer(RemoteMedia m, WssDemuxer d, int a, int v, MediaStreamInfo t) {
        if (__connection != null) {
            return new WssRemoteMediaStreamer(__connection.getAudioStream(), __connection.getVideoStream(), d, WssManager.this, a, v);
        }
        return null;
    }

    /**
     * Null until a local streamer exists; the streamer itself also returns null until an audio
     * frame has recorded its synchronization source.
     */
    public MediaTrackStats getAudioTrackStats() {
        // check if have a streamer setup
        if (__localMediaStreamer != null) {
            return __localMediaStreamer.getAudioTrackStats();
        }
        return null;
    }

    public long getLocalAudioFrameRate() {
        if (__audioFrameStats != null) {
            return __audioFrameStats.frameRate(UnixTimestamp.getUtcNowMillis());
        }
        return 0;
    }

    public long getLocalVideoFrameRate() {
        if (__videoFrameStats != null) {
            return __videoFrameStats.frameRate(UnixTimestamp.getUtcNowMillis());
        }
        return 0;
    }

    public MediaTrackStats getVideoTrackStats() {
        if (__localMediaStreamer != null) {
            return __localMediaStreamer.getVideoTrackStats();
        }
        return null;
    }

    public Future<Object> processReceiverAudioStats(MediaReceiverStats mediaReceiverStats) {
        // Every field is filled synchronously from the base class's counters, so the returned
        // promise is already resolved; jitter is truncated to an int.
        Promise<Object> promise = new Promise<Object>();
        mediaReceiverStats.setJitter((int)WssManager.super.getAudioJitter());
        mediaReceiverStats.setBytesReceived(WssManager.super.bytesReceivedForStream(WssManager.super.getAudioStreamId()));
        mediaReceiverStats.setPacketsReceived(WssManager.super.messagesReceivedForStream(WssManager.super.getAudioStreamId()));
        mediaReceiverStats.setRoundTripTime(WssManager.super.getRoundTripTime());
        mediaReceiverStats.getTrack().setFrameRate(WssManager.super.getRemoteAudioFrameRate());

        promise.resolve(null);
        return promise;
    }

    public Future<Object> processReceiverVideoStats(MediaReceiverStats mediaReceiverStats) {
        Promise<Object> promise = new Promise<Object>();
        mediaReceiverStats.setJitter((int)WssManager.super.getVideoJitter());
        mediaReceiverStats.setBytesReceived(WssManager.super.bytesReceivedForStream(WssManager.super.getVideoStreamId()));
        mediaReceiverStats.setPacketsReceived(WssManager.super.messagesReceivedForStream(WssManager.super.getVideoStreamId()));
        mediaReceiverStats.setRoundTripTime(WssManager.super.getRoundTripTime());
        mediaReceiverStats.getTrack().setFrameRate(WssManager.super.getRemoteVideoFrameRate());

        promise.resolve(null);
        return promise;
    }

    // Request a key frame from the local video stream, if there is a streamer and a valid video stream id
    @Override
    protected void requestKeyFrame(){
        // A video stream id of zero or less skips the request, as does having no local streamer.
        if(__localMediaStreamer != null && __videoStreamId > 0){
            __log.debug(StringExtensions.format("Requesting key frame from video stream with streamId {0}.", IntegerExtensions.toString(__videoStreamId)));
            __localMediaStreamer.requestKeyFrame();
        }
    }

    @Override
    public void streamLocalMedia( LocalMedia audioToStream, LocalMedia videoToStream, int audioRtpSsrc, int videoRtpSsrc, int audioStreamId, int videoStreamId) {
        // __localMediaStreamer is dereferenced without a null check right after this call, so it
        // must be set by the time the base method returns.
        super.streamLocalMedia(audioToStream, videoToStream, audioRtpSsrc, videoRtpSsrc, audioStreamId, videoStreamId);
        // Finally, inform our streamer to begin streaming.
        __localMediaStreamer.start(
                new IActionDelegate1<VideoFrame>() {
                    // WssLocalMediaStreamer hooks a stream's processed frames only when the
                    // delegate for that stream is non-null, so both delegates are always passed
                    // here.
                    @Override
                    public void invoke(VideoFrame p1) {
                        onVideoFrame(p1);
                    }

                    @Override
                    public String getId() {
                        return "fm.liveswitch.WssManager.onVideoFrame";
                    }
                }, new IActionDelegate1<AudioFrame>() {
                    @Override
                    public void invoke(AudioFrame p1) {
                        onAudioFrame(p1);
                    }

                    @Override
                    public String getId() {
                        return "fm.liveswitch.WssManager.onAudioFrame";
                    }
                });
    }
}
