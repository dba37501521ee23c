/*
 * An immutable capture configuration of width, height and frame rate; getSize builds a new Size
 * from the same width and height on every call.
 */
package fm.liveswitch;

public class VideoConfig {
    private final int width;
    private final int height;
    private final double frameRate;

    public VideoConfig(int width, int height, double frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public double getFrameRate() { return frameRate; }
    public Size getSize() { return new Size(width, height); }
}
