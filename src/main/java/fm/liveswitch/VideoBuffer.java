/*
 * A media buffer for video: width, height, per-plane strides and a display rotation, added to the
 * data buffers and format that the base class holds.
 */
package fm.liveswitch;

public class VideoBuffer extends MediaBuffer<VideoFormat> {
    private int width;
    private int height;
    private int[] strides;
    private int orientation;

    /**
     * An empty buffer for createInstance; width, height and orientation stay 0 and strides null.
     */
    protected VideoBuffer() {
    }

    public VideoBuffer(int width, int height, DataBuffer dataBuffer, VideoFormat format) {
        // The single data buffer is wrapped as a one-element array.
        this(width, height, new DataBuffer[] { dataBuffer }, format);
    }

    public VideoBuffer(int width, int height, DataBuffer[] dataBuffers, VideoFormat format) {
        super(dataBuffers, format);
        this.width = width;
        this.height = height;
    }

    protected VideoBuffer createInstance() {
        return new VideoBuffer();
    }

    /** -1 when unknown (an encoded frame). */
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    /**
     * Null until setStrides is called.
     */
    public int[] getStrides() { return strides; }
    public void setStrides(int[] value) { strides = value; }
    /** Clockwise rotation in degrees needed to show the image upright. */
    public int getOrientation() { return orientation; }
    /**
     * Defaults to 0 until set.
     */
    public void setOrientation(int value) { orientation = value; }
}
