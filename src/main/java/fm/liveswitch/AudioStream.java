package fm.liveswitch;

/** The audio stream of a connection: the local audio source out, the remote audio to the sink. */
public class AudioStream extends MediaStream<AudioFrame, IAudioOutput> implements IAudioStream {
    private final AudioSink sink;

    public AudioStream(LocalMedia localMedia, RemoteMedia remoteMedia) {
        super(StreamType.Audio, localMedia != null && localMedia.getAudioSource() != null ? new IAudioOutput[] { localMedia.getAudioSource() } : new IAudioOutput[0], "opus");
        this.sink = remoteMedia == null ? null : remoteMedia.getAudioSink();
    }

    protected boolean hasRemoteOutput() {
        return sink != null;
    }

    protected AudioFrame createFrame(AudioFrame like, DataBuffer data, MediaFormat format) {
        return new AudioFrame(like.getDuration(), new AudioBuffer(data, (AudioFormat) format));
    }

    protected void deliverDecoded(AudioFrame received, DataBuffer decoded) {
        AudioFrame frame = new AudioFrame(received.getDuration(), new AudioBuffer(decoded, sink.getInputFormat()));
        frame.setSynchronizationSource(received.getSynchronizationSource());
        sink.processFrame(frame);
    }
}
