package codecs;

/**
 * Stand-in for the Opus and VP8 codecs (native libraries that no served package has): "encoding"
 * and "decoding" pass the frame data through unchanged; key frame requests are only counted.
 */
public class PassThroughCodec {
    private final String name;
    private int keyFrameRequests;

    public PassThroughCodec(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public byte[] encode(byte[] raw) {
        return raw.clone();
    }

    public byte[] decode(byte[] encoded) {
        return encoded.clone();
    }

    public synchronized void requestKeyFrame() {
        keyFrameRequests++;
    }

    public synchronized int getKeyFrameRequests() {
        return keyFrameRequests;
    }
}
