package fm.liveswitch;

/** A rectangle for a view inside its container. */
public class LayoutFrame {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public LayoutFrame(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    /**
     * Where an image of imageWidth x imageHeight goes in a surface: Contain fits it inside, Cover
     * fills the surface (cropping), Stretch fills it exactly; centred.
     */
    public static LayoutFrame getScaledFrame(LayoutScale scale, int surfaceWidth, int surfaceHeight, int imageWidth, int imageHeight) {
        if (scale == LayoutScale.Stretch || imageWidth <= 0 || imageHeight <= 0) {
            return new LayoutFrame(0, 0, surfaceWidth, surfaceHeight);
        }
        double sx = (double) surfaceWidth / imageWidth;
        double sy = (double) surfaceHeight / imageHeight;
        double s = scale == LayoutScale.Cover ? Math.max(sx, sy) : Math.min(sx, sy);
        int w = (int) Math.round(imageWidth * s);
        int h = (int) Math.round(imageHeight * s);
        return new LayoutFrame((surfaceWidth - w) / 2, (surfaceHeight - h) / 2, w, h);
    }
}
