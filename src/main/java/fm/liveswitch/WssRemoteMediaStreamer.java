/*
 * Feeds media that arrives over the WebSocket transport into local audio and video streams, and
 * passes key-frame requests from the video stream back to the remote side. The constructor fixes
 * the stream directions and hooks the video stream's control frames. start subscribes onWssPacket
 * with the demuxer under each stream id, and stop removes those subscriptions, detaches the hook
 * and drops the streams. Each packet becomes an Opus audio frame or a VP8 video frame tagged with
 * its stream id. It is handed to the matching stream and counted in that kind's frame stats, which
 * back the rate and jitter getters.
 */
package fm.liveswitch;

class WssRemoteMediaStreamer {
    public WssRemoteMediaStreamer(AudioStream audioStream, VideoStream videoStream, WssDemuxer demuxer, WssManager manager, int audioStreamId, int videoStreamId) {
        this.__audioStream = audioStream;
        if (this.__audioStream != null) {
            // The local direction becomes whatever the stream is capable of, and the remote
            // direction mirrors it. ReceiveOnly here means the remote is SendOnly, SendReceive
            // stays SendReceive, and any other capability leaves the remote direction as it was.
            this.__audioStream.setLocalDirection(this.__audioStream.getDirectionCapabilities());
            if (Global.equals(this.__audioStream.getDirectionCapabilities(), StreamDirection.ReceiveOnly))
                this.__audioStream.setRemoteDirection(StreamDirection.SendOnly);
            else if (Global.equals(this.__audioStream.getDirectionCapabilities(), StreamDirection.SendReceive))
                this.__audioStream.setRemoteDirection(StreamDirection.SendReceive);
            // Frame stats are created only for a stream that is present, so onWssPacket can use
            // them whenever it has a non-null stream of that kind.
            this.__audioFrameStats = new WssFrameStats(120);
        }
        this.__videoStream = videoStream;
        if (this.__videoStream != null) {
            this.__videoStream.setLocalDirection(this.__videoStream.getDirectionCapabilities());
            if (Global.equals(this.__videoStream.getDirectionCapabilities(), StreamDirection.ReceiveOnly))
                this.__videoStream.setRemoteDirection(StreamDirection.SendOnly);
            else if (Global.equals(this.__videoStream.getDirectionCapabilities(), StreamDirection.SendReceive))
                this.__videoStream.setRemoteDirection(StreamDirection.SendReceive);
            // stop removes this handler by passing a new delegate with the same getId string, so
            // the two strings must stay identical.
            this.__videoStream.addOnRaiseControlFrames(new IActionDelegate1<MediaControlFrame[]>() {
                @Override
                public void invoke(MediaControlFrame[] arg) {
                    WssRemoteMediaStreamer.this.videoStreamOnRaiseControlFrames(arg);
                }

                @Override
                public String getId() {
                    return "fm.liveswitch.WssRemoteMediaStreamer.videoStreamOnRaiseControlFrames";
                }
            });
            this.__videoFrameStats = new WssFrameStats(120);
        }
        this.__demuxer = demuxer;
        this.__manager = manager;
        this.__audioStreamId = audioStreamId;
        this.__videoStreamId = videoStreamId;
        // Decimal strings of the ids are built once here and stamped on every frame as its RTP
        // stream id, rather than converted on each packet.
        this.__audioStreamIdString = IntegerExtensions.toString(audioStreamId);
        this.__videoStreamIdString = IntegerExtensions.toString(videoStreamId);
    }

    /**
     * Written by stop and read on whichever thread delivers packets; volatile makes the change
     * visible there without a lock.
     */
    private volatile boolean __stopped = false;
    /**
     * Unix milliseconds of the last key-frame request sent to the remote. Zero means none has been
     * sent, so the first request clears the 5000 ms gap.
     */
    private long __lastKeyFrameRequestMillis = 0;
    private AudioStream __audioStream;
    private WssFrameStats __audioFrameStats;
    private VideoStream __videoStream;
    private WssFrameStats __videoFrameStats;
    private WssDemuxer __demuxer;
    private WssManager __manager;
    private int __audioStreamId;
    private int __videoStreamId;
    private String __audioStreamIdString;
    private String __videoStreamIdString;

    /**
     * Wraps the packet payload as Opus audio and labels the frame with the stream id, both as
     * synchronization source and as RTP stream id.
     */
    private static AudioFrame createAudioFrame(WssMediaPacket mediaPacket, int streamId, String streamIdString) {
        AudioBuffer audioBuffer = new AudioBuffer(mediaPacket.getPayload(), opusFormat());
        AudioFrame audioFrame = new AudioFrame(-1, audioBuffer);
        audioFrame.setSynchronizationSource(streamId);
        audioFrame.setRtpStreamId(streamIdString);
        return audioFrame;
    }

    /**
     * Does the same as the audio case but for VP8 video, building the buffer on the packet payload
     * as it stands.
     */
    private static VideoFrame createVideoFrame(WssMediaPacket mediaPacket, int streamId, String streamIdString) {
        DataBuffer payload = mediaPacket.getPayload();

        VideoBuffer videoBuffer = new VideoBuffer(-1, -1, payload, vp8Format());
        VideoFrame videoFrame = new VideoFrame(videoBuffer);
        videoFrame.setSynchronizationSource(streamId);
        videoFrame.setRtpStreamId(streamIdString);
        return videoFrame;
    }

    private static AudioFormat __audioFormat;

    /**
     * Created on first use, then shared by every streamer in the process; vp8Format works the same
     * way.
     */
    private static AudioFormat opusFormat() {
        if (__audioFormat == null)
            __audioFormat = new fm.liveswitch.opus.Format();
        return __audioFormat;
    }

    /**
     * Runs when the video stream raises control frames; null or empty arrays do nothing. The loop
     * ends at the first FIR, PLI or LRR frame, so a batch yields at most one remote request, and
     * only if more than 5000 ms have passed since the last one. Example: after a request at 10000
     * ms, a PLI at 14000 ms gives a gap of 4000 and is dropped, while one at 15001 ms gives 5001
     * and is sent for the video stream id.
     */
    private void videoStreamOnRaiseControlFrames(MediaControlFrame[] controlFrames) {
        if (controlFrames != null && ArrayExtensions.getLength(controlFrames) > 0) {
            long nowMillis = UnixTimestamp.getUtcNowMillis();
            boolean keyFrameRequestNeeded = true;
            for (int index = 0; keyFrameRequestNeeded && index < ArrayExtensions.getLength(controlFrames); index++) {
                MediaControlFrame controlFrame = controlFrames[index];
                if ((controlFrame instanceof FirControlFrame) || (controlFrame instanceof PliControlFrame) || (controlFrame instanceof LrrControlFrame)) {
                    keyFrameRequestNeeded = false;
                    if (nowMillis - __lastKeyFrameRequestMillis > 5000) {
                        __log.debug("Keyframe requested from stream, requesting from remote.");
                        __lastKeyFrameRequestMillis = nowMillis;
                        __manager.requestRemoteKeyFrame(__videoStreamId);
                    }
                }
            }
        }
    }

    private static VideoFormat __videoFormat;

    private static VideoFormat vp8Format() {
        if (__videoFormat == null)
            __videoFormat = new fm.liveswitch.vp8.Format();
        return __videoFormat;
    }

    /**
     * This getter and the three after it return zero when the matching stream was absent at
     * construction, because its stats object was never made.
     */
    public long getAudioFrameRate() {
        if (__audioFrameStats != null)
            return __audioFrameStats.frameRate(UnixTimestamp.getUtcNowMillis());
        return 0;
    }

    public long getAudioJitter() {
        if (__audioFrameStats != null)
            return __audioFrameStats.getJitter();
        return 0;
    }

    public long getVideoFrameRate() {
        if (__videoFrameStats != null)
            return __videoFrameStats.frameRate(UnixTimestamp.getUtcNowMillis());
        return 0;
    }

    public long getVideoJitter() {
        if (__videoFrameStats != null)
            return __videoFrameStats.getJitter();
        return 0;
    }

    /**
     * Once stop has run, packets are dropped without a log. Otherwise a packet is routed by its
     * stream id, and audio is checked first, so if both ids were equal every packet would go to
     * audio. Stats are updated after the frame is handed over. A packet whose id matches neither
     * present stream is only logged.
     */
    void onWssPacket(WssMediaPacket mediaPacket) {
        if (__stopped)
            return;
        // The fields are copied to locals because stop can null them. The null check and the
        // receiveFrame call therefore use the same reference.
        MediaStream audioStream = __audioStream;
        MediaStream videoStream = __videoStream;
        if (audioStream != null && mediaPacket.getStreamId() == __audioStreamId) {
            AudioFrame audioFrame = createAudioFrame(mediaPacket, __audioStreamId, __audioStreamIdString);
            audioStream.receiveFrame(audioFrame);
            __audioFrameStats.frameReceived(UnixTimestamp.getUtcNowMillis());
        } else if (videoStream != null && mediaPacket.getStreamId() == __videoStreamId) {
            VideoFrame videoFrame = createVideoFrame(mediaPacket, __videoStreamId, __videoStreamIdString);
            videoStream.receiveFrame(videoFrame);
            __videoFrameStats.frameReceived(UnixTimestamp.getUtcNowMillis());
        } else {
            __log.warn(StringExtensions.concat("Unknown mediaPacket for StreamId ", IntegerExtensions.toString(mediaPacket.getStreamId())));
        }
    }

    /**
     * Subscribes onWssPacket with the demuxer, keyed by the decimal string of each id. An id of
     * zero or below registers nothing for that kind.
     */
    void start() {
        if (__audioStreamId > 0) {
            __demuxer.addOnEncodedFrameReceived(IntegerExtensions.toString(__audioStreamId), new IActionDelegate1<WssMediaPacket>() {
                @Override
                public void invoke(WssMediaPacket arg) {
                    WssRemoteMediaStreamer.this.onWssPacket(arg);
                }

                @Override
                public String getId() {
                    return "fm.liveswitch.WssRemoteMediaStreamer.onWssPacket";
                }
            });
        }
        if (__videoStreamId > 0) {
            __demuxer.addOnEncodedFrameReceived(IntegerExtensions.toString(__videoStreamId), new IActionDelegate1<WssMediaPacket>() {
                @Override
                public void invoke(WssMediaPacket arg) {
                    WssRemoteMediaStreamer.this.onWssPacket(arg);
                }

                @Override
                public String getId() {
                    return "fm.liveswitch.WssRemoteMediaStreamer.onWssPacket";
                }
            });
        }
    }

    /**
     * Sets the stopped flag first so any packet delivered afterwards is discarded. It then removes
     * the demuxer subscriptions using delegates whose getId matches those from start, and detaches
     * the control-frame handler before nulling the video stream. The frame stats are kept, so the
     * rate and jitter getters still answer after stop.
     */
    void stop() {
        __stopped = true;
        if (__demuxer != null) {
            if (__audioStreamId > 0) {
                __demuxer.removeOnEncodedFrameReceived(IntegerExtensions.toString(__audioStreamId), new IActionDelegate1<WssMediaPacket>() {
                    @Override
                    public void invoke(WssMediaPacket arg) {
                        WssRemoteMediaStreamer.this.onWssPacket(arg);
                    }

                    @Override
                    public String getId() {
                        return "fm.liveswitch.WssRemoteMediaStreamer.onWssPacket";
                    }
                });
            }
            if (__videoStreamId > 0) {
                __demuxer.removeOnEncodedFrameReceived(IntegerExtensions.toString(__videoStreamId), new IActionDelegate1<WssMediaPacket>() {
                    @Override
                    public void invoke(WssMediaPacket arg) {
                        WssRemoteMediaStreamer.this.onWssPacket(arg);
                    }

                    @Override
                    public String getId() {
                        return "fm.liveswitch.WssRemoteMediaStreamer.onWssPacket";
                    }
                });
            }
        }
        __audioStream = null;
        if (__videoStream != null) {
            __videoStream.removeOnRaiseControlFrames(new IActionDelegate1<MediaControlFrame[]>() {
                @Override
                public void invoke(MediaControlFrame[] arg) {
                    WssRemoteMediaStreamer.this.videoStreamOnRaiseControlFrames(arg);
                }

                @Override
                public String getId() {
                    return "fm.liveswitch.WssRemoteMediaStreamer.videoStreamOnRaiseControlFrames";
                }
            });
            __videoStream = null;
        }
    }

    /**
     * Shared by all instances for the key-frame debug lines and the unknown-packet warnings.
     */
    private static ILog __log = Log.getLogger(WssRemoteMediaStreamer.class);
}
