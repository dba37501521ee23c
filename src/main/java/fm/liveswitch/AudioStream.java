/*
 * The outputs array holds the local audio source when there is one and is empty otherwise, with
 * the encoder name "opus". The sink is null without remote media, which hasRemoteOutput reports.
 * encode compresses raw bytes with the codec and keeps the frame's duration; decodeAndPlay decodes
 * into the sink's input format, copies the synchronization source, and passes the frame to the
 * sink.
 */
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

    protected AudioFrame encode(AudioFrame frame, byte[] data, MediaFormat format) {
        return new AudioFrame(frame.getDuration(), new AudioBuffer(DataBuffer.wrap(getCodec().encode(data, -1, -1)), (AudioFormat) format));
    }

    /**
     * Dereferences sink, so it needs hasRemoteOutput() to be true.
     */
    protected void decodeAndPlay(AudioFrame received, byte[] data) {
        AudioFrame frame = new AudioFrame(received.getDuration(), new AudioBuffer(DataBuffer.wrap(getCodec().decode(data)), sink.getInputFormat()));
        frame.setSynchronizationSource(received.getSynchronizationSource());
        sink.processFrame(frame);
    }
}
