/*
 * An audio MediaBuffer; the single-buffer constructor wraps its DataBuffer in a one-element array,
 * and createInstance returns an empty buffer through the protected constructor.
 */
package fm.liveswitch;

public class AudioBuffer extends MediaBuffer<AudioFormat> {
    protected AudioBuffer() {
    }

    public AudioBuffer(DataBuffer dataBuffer, AudioFormat format) {
        super(new DataBuffer[] { dataBuffer }, format);
    }

    public AudioBuffer(DataBuffer[] dataBuffers, AudioFormat format) {
        super(dataBuffers, format);
    }

    protected AudioBuffer createInstance() {
        return new AudioBuffer();
    }
}
