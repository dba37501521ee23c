package codecs;

/**
 * Stand-in for the Opus and VP8 codecs (native libraries that no served package has). Audio data
 * passes through unchanged. A video frame passes through behind a 4-byte header holding its width
 * and height (two big-endian 16-bit values), as a VP8 key frame carries its size, so that the
 * receiver knows the decoded frame's size. Key frame requests are only counted.
 */
public class PassThroughCodec {
    private final String name;
    private final boolean video;
    private int keyFrameRequests;

    public PassThroughCodec(String name) {
        this.name = name;
        this.video = "vp8".equals(name);
    }

    public String getName() {
        return name;
    }

    public byte[] encode(byte[] raw, int width, int height) {
        if (!video) {
            return raw.clone();
        }
        byte[] encoded = new byte[raw.length + 4];
        encoded[0] = (byte) (width >> 8);
        encoded[1] = (byte) width;
        encoded[2] = (byte) (height >> 8);
        encoded[3] = (byte) height;
        System.arraycopy(raw, 0, encoded, 4, raw.length);
        return encoded;
    }

    public byte[] decode(byte[] encoded) {
        if (!video) {
            return encoded.clone();
        }
        byte[] raw = new byte[Math.max(encoded.length - 4, 0)];
        System.arraycopy(encoded, encoded.length - raw.length, raw, 0, raw.length);
        return raw;
    }

    /** Width and height of an encoded video frame; null for audio or a frame too short. */
    public int[] getFrameSize(byte[] encoded) {
        if (!video || encoded.length < 4) {
            return null;
        }
        return new int[] { ((encoded[0] & 0xFF) << 8) | (encoded[1] & 0xFF), ((encoded[2] & 0xFF) << 8) | (encoded[3] & 0xFF) };
    }

    public synchronized void requestKeyFrame() {
        keyFrameRequests++;
    }

    public synchronized int getKeyFrameRequests() {
        return keyFrameRequests;
    }
}
