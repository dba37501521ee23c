package fm.liveswitch;

/** The remote side's playout: an audio sink and a video sink, either may be null. */
public class RemoteMedia {
    private final AudioSink audioSink;
    private final VideoSink videoSink;

    public RemoteMedia(AudioSink audioSink, VideoSink videoSink) {
        this.audioSink = audioSink;
        this.videoSink = videoSink;
    }

    public AudioSink getAudioSink() { return audioSink; }
    public VideoSink getVideoSink() { return videoSink; }

    public void destroy() {
        if (audioSink != null) {
            audioSink.destroy();
        }
    }
}
