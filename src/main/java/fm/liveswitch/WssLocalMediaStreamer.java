package fm.liveswitch;

import fm.liveswitch.opus.Format;

/*
    Intercepts the processed audio and video frames of the local streams and hands them
    to the actions given in start.
*/
class WssLocalMediaStreamer {

    /**
     * Shared logger for all instances; it is used only for the input-enabled diagnostics.
     */
    private static ILog __log = Log.getLogger(WssLocalMediaStreamer.class);

    // The accepted format for the audio frames we stream out.
    private static AudioFormat __opusFormat;

    // The accepted format for the video frames we stream out.
    private static VideoFormat __vp8Format;

    // The action to perform when an audio frame is processed by the local audio stream.
    private IAction1<AudioFrame> __onAudioFrame;

    // The action to perform when a video frame is processed by the local video stream.
    private IAction1<VideoFrame> __onVideoFrame;

    // Keep track of the ssrcs used by the streams so they can be used for stats and key frame requests.
    private long __videoSynchronizationSource = -1L;

    /**
     * -1 means no audio frame has been seen yet, and getAudioTrackStats returns null until one
     * arrives.
     */
    private long __audioSynchonizationSource = -1L;

    /**
     * This is the ssrc last read from the video input when a key frame was requested. It is -1
     * until the first request.
     */
    private long __videoStreamInputSsrc = -1L;

    /**
     * A one-element array reused for every key frame request while the input ssrc stays the same.
     */
    private long[] __videoStreamInputSsrcArray = null;

    // The audio stream whose frames are streamed out
    private AudioStream __audioStream;

    // Track # of received frames and amount of time it took to receive those frames for frame rate calculation
    private WssFrameStats __audioFrameStats;

    // The video stream whose frames are streamed out
    private VideoStream __videoStream;

    // Track # of received frames and amount of time it took to receive those frames for frame rate calculation
    private WssFrameStats __videoFrameStats;

    static {
        // Both target formats are static, so every instance shares them. They are marked
        // unpacketized because changeInputFormat in start switches the streams to them.
        Format opusFormat = new Format();
        opusFormat.setIsPacketized(false);
        __opusFormat = opusFormat;
        fm.liveswitch.vp8.Format vp8Format = new fm.liveswitch.vp8.Format();
        vp8Format.setIsPacketized(false);
        __vp8Format = vp8Format;
    }

    /**
     * Diagnostic only: logs the first enabled input at debug level and stops there. It warns only
     * when every input is disabled and never changes the stream.
     */
    private void validateInputEnabled(AudioStream audioStream) {
        for (IAudioOutput input : audioStream.getInputs()) {
            if (!input.getDisabled()) {
                __log.debug(StringExtensions.format("Input of type {0} with format {1} is enabled", input.toString(), input.getOutputFormat().toString()));
                return;
            }
        }
        __log.warn("No inputs are enabled for AudioStream");
    }

    private void validateInputEnabled(VideoStream videoStream) {
        for (IVideoOutput input : videoStream.getInputs()) {
            if (!input.getDisabled()) {
                __log.debug(StringExtensions.format("Input of type {0} with format {1} is enabled", input.toString(), input.getOutputFormat().toString()));
                return;
            }
        }
        __log.warn("No inputs are enabled for Videostream");
    }

    /**
     * Either stream may be null. That side is then skipped, its frame stats stay null, and
     * canStreamAudio or canStreamVideo returns false. The remote direction mirrors the
     * capabilities: SendOnly gives ReceiveOnly and SendReceive stays SendReceive. Any other
     * capability leaves the remote direction untouched.
     */
    public WssLocalMediaStreamer(AudioStream audioStream, VideoStream videoStream) {
        __audioStream = audioStream;
        if (audioStream != null) {
            audioStream.setLocalDirection(audioStream.getDirectionCapabilities());
            if (Global.equals(__audioStream.getDirectionCapabilities(), StreamDirection.SendOnly)) {
                __audioStream.setRemoteDirection(StreamDirection.ReceiveOnly);
            } else if (Global.equals(__audioStream.getDirectionCapabilities(), StreamDirection.SendReceive)) {
                __audioStream.setRemoteDirection(StreamDirection.SendReceive);
            }
            __audioFrameStats = new WssFrameStats(120);
        }
        __videoStream = videoStream;
        if (videoStream != null) {
            videoStream.setLocalDirection(videoStream.getDirectionCapabilities());
            if (Global.equals(__videoStream.getDirectionCapabilities(), StreamDirection.SendOnly)) {
                __videoStream.setRemoteDirection(StreamDirection.ReceiveOnly);
            } else if (Global.equals(__videoStream.getDirectionCapabilities(), StreamDirection.SendReceive)) {
                __videoStream.setRemoteDirection(StreamDirection.SendReceive);
            }
            __videoFrameStats = new WssFrameStats(120);
        }
    }

    /*
    @audioFrame is the processed frame to stream over the network connection
    */
    private void onAudioFrame(AudioFrame audioFrame) {
        // Keep an up to date copy of the ssrc used by the audio stream at all times
        __audioSynchonizationSource = audioFrame.getSynchronizationSource();
        // The callback can be null. Stats are null when there is no audio stream, hence both
        // checks.
        if (__onAudioFrame != null) {
            __onAudioFrame.invoke(audioFrame);
        }
        if (__audioFrameStats != null) {
            __audioFrameStats.frameReceived(UnixTimestamp.getUtcNowMillis());
        }
    }

    private void onVideoFrame(VideoFrame videoFrame) {
        // Keep an up to date copy of the ssrc used by the video stream at all times
        __videoSynchronizationSource = videoFrame.getSynchronizationSource();
        if (__onVideoFrame != null) {
            __onVideoFrame.invoke(videoFrame);
        }
        if (__videoFrameStats != null) {
            __videoFrameStats.frameReceived(UnixTimestamp.getUtcNowMillis());
        }
    }

    boolean canStreamAudio() {
        return __audioStream != null;
    }

    boolean canStreamVideo() {
        return __videoStream != null;
    }

    public MediaTrackStats getAudioTrackStats() {
        // Stats need both a stream and an ssrc taken from a processed frame. Otherwise this
        // returns null.
        if (__audioStream != null && __audioSynchonizationSource != -1L) {
            // Picks the stream input that matches the current ssrc and the unpacketized Opus
            // format.
            IAudioOutput input = (IAudioOutput) __audioStream.getInput(__audioStream.getInputs(), __audioSynchonizationSource, __opusFormat);
            MediaTrackStats stats = new MediaTrackStats();
            stats.setId(input.getId());
            stats.setTimestamp(DateExtensions.getUtcNow());
            stats.setSynchronizationSources(__audioSynchonizationSource >= 0 ? new long[] { __audioSynchonizationSource } : null);

            input.processTrackStatsFromOutput(stats);

            return stats;
        } else {
            return null;
        }
    }

    public MediaTrackStats getVideoTrackStats() {
        // Same rule as audio: returns null until a video frame has supplied an ssrc.
        if (__videoStream != null && __videoSynchronizationSource != -1L) {
            IVideoOutput input = (IVideoOutput) __videoStream.getInput(__videoStream.getInputs(), __videoSynchronizationSource, __vp8Format);
            MediaTrackStats stats = new MediaTrackStats();
            stats.setId(input.getId());
            stats.setTimestamp(DateExtensions.getUtcNow());
            stats.setSynchronizationSources(__videoSynchronizationSource >= 0 ? new long[] { __videoSynchronizationSource } : null);

            input.processTrackStatsFromOutput(stats);

            return stats;
        } else {
            return null;
        }
    }

    /**
     * Does nothing when there is no video stream or it has no input.
     */
    void requestKeyFrame() {
        if (__videoStream != null) {
            IVideoOutput input = (IVideoOutput) __videoStream.getInput();
            if (input != null) {
                // Rebuild the cached ssrc array only when the input's ssrc changes
                if (input.getOutputSynchronizationSource() != __videoStreamInputSsrc) {
                    __videoStreamInputSsrc = input.getOutputSynchronizationSource();
                    __videoStreamInputSsrcArray = new long[]{ __videoStreamInputSsrc };
                }

                if (__videoStreamInputSsrcArray != null) {
                    __videoStream.raiseKeyFrameRequest(__videoStreamInputSsrcArray);
                }
            }
        }
    }

    /**
     * A stream is hooked up only if it exists and its callback is non-null. The processed-frame
     * handler is added only after the format change future resolves, so frames processed before
     * the switch are not forwarded.
     */
    void start(IAction1<VideoFrame> onVideoFrame, IAction1<AudioFrame> onAudioFrame) {
        __onVideoFrame = onVideoFrame;
        __onAudioFrame = onAudioFrame;
        if (canStreamAudio() && __onAudioFrame != null) {
            IAction1 onAudioFormatChanged = new IAction1<Object>() {
                @Override
                public void invoke(Object ignored) {
                    validateInputEnabled(__audioStream);
                    __audioStream.addOnProcessedFrame(new IActionDelegate1<AudioFrame>() {
                        @Override
                        public void invoke(AudioFrame frame) {
                            WssLocalMediaStreamer.this.onAudioFrame(frame);
                        }

                        @Override
                        public String getId() {
                            return "fm.liveswitch.WssLocalMediaStreamer.onAudioFrame";
                        }
                    });
                }
            };
            // The handler for this stream is registered inside the then callback, not here.
            __audioStream.changeInputFormat(__opusFormat, true).then(onAudioFormatChanged);
        }
        if (canStreamVideo() && __onVideoFrame != null) {
            IAction1 onVideoFormatChanged = new IAction1<Object>() {
                @Override
                public void invoke(Object ignored) {
                    validateInputEnabled(__videoStream);
                    __videoStream.addOnProcessedFrame(new IActionDelegate1<VideoFrame>() {
                        @Override
                        public void invoke(VideoFrame frame) {
                            WssLocalMediaStreamer.this.onVideoFrame(frame);
                        }

                        @Override
                        public String getId() {
                            return "fm.liveswitch.WssLocalMediaStreamer.onVideoFrame";
                        }
                    });
                }
            };
            __videoStream.changeInputFormat(__vp8Format, true).then(onVideoFormatChanged);
        }
    }

    /**
     * Does nothing for a stream that is null or whose callback was null.
     */
    void stop() {
        // The handlers registered in start are found by their ids.
        if (__audioStream != null && __onAudioFrame != null) {
            __audioStream.removeOnProcessedFrame(new IActionDelegate1<AudioFrame>() {
                @Override
                public void invoke(AudioFrame frame) {
                }

                @Override
                public String getId() {
                    return "fm.liveswitch.WssLocalMediaStreamer.onAudioFrame";
                }
            });
        }

        if (__videoStream != null && __onVideoFrame != null) {
            __videoStream.removeOnProcessedFrame(new IActionDelegate1<VideoFrame>() {
                @Override
                public void invoke(VideoFrame frame) {
                }

                @Override
                public String getId() {
                    return "fm.liveswitch.WssLocalMediaStreamer.onVideoFrame";
                }
            });
        }
    }
}
