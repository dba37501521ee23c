/*
 * Renders an Android View into an ARGB_8888 bitmap on a background thread and passes the raw pixel
 * bytes to a delegate at the delegate's frame rate. start launches captureLoop, which on each pass
 * asks the delegate for a size, builds the view's drawing cache on the main thread through
 * NativeUtility, draws the view into a reused bitmap and emits its bytes. stop clears the
 * capturing flag and polls until the loop marks itself stopped. setView swaps the view, and the
 * loop picks it up on its next pass.
 */
package fm.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.nio.ByteBuffer;

/**
 * Android native view capture.
 */
public class NativeViewSource
{
    /// VARIABLES ================================================================================
    private View                        _view;
    private final NativeViewSourceEvent delegate;

    /**
     * The bitmap and its canvas are reused across frames and recreated only when the requested
     * size changes; only the loop thread touches them.
     */
    private Bitmap                      image;
    private Canvas                      canvas;
    private volatile boolean            isCapturing = false;
    private volatile boolean            isStopped = true;

    /// CONSTRUCTOR ==============================================================================
    public NativeViewSource(
        final View view,
        final NativeViewSourceEvent delegate)
    {
        _view = view;
        this.delegate = delegate;
    }

    /// PRIVATE METHODS ==========================================================================
    private static byte[] bitmapToBytes(Bitmap image) {
        // Only ARGB_8888 is accepted, so the copied array holds four bytes per pixel, height times
        // rowBytes in all.
        if (!image.getConfig().equals(Bitmap.Config.ARGB_8888))
            throw new RuntimeException("Bitmap config must be ARGB_8888.");
        ByteBuffer buffer = ByteBuffer.allocate(image.getHeight() * image.getRowBytes());
        image.copyPixelsToBuffer(buffer);
        buffer.rewind();
        byte babuff[] = new byte[buffer.remaining()];
        buffer.get(babuff);
        return babuff;
    }

    private void captureLoop()
    {
        while (isCapturing)
        {
            // Capture size
            View view = _view;
            int width = delegate.getWidth();
            int height = delegate.getHeight();

            // Check capture size
            long frameStartTime = System.nanoTime();
            if (width > 0 && height > 0) {
                // Build the drawing cache on the main thread
                try {
                    // Waiting for completion ensures the drawing cache is built before the draw
                    // below; exceptions from the main thread come back wrapped, are printed, and
                    // the frame still proceeds.
                    NativeUtility.dispatchToMainThread(() -> {
                        view.setDrawingCacheEnabled(true);
                        view.buildDrawingCache();
                    }, true);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Odd sides are rounded down to even, e.g. 721 x 481 becomes 720 x 480; the view
                // draws at its own size and is clipped to the bitmap.
                while (width % 2 != 0) // For video recording
                    --width;
                while (height % 2 != 0) // For video recording
                    --height;
                try {
                    // Render
                    if (image == null || image.getWidth() != width || image.getHeight() != height) {
                        image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(image);
                    }
                    view.draw(canvas);
                    byte[] bytes = bitmapToBytes(image);
                    delegate.onBytesAvailable(bytes, image.getWidth(), image.getHeight());
                }
                catch (Exception ex) {
                    delegate.onErrorMessageLogged("Could not raise screen image.", ex);
                }
            }
            // Pace the system before capturing the next sample
            long frameEndTime = System.nanoTime();
            try {
                // The frame rate is read from the delegate on every pass, so it can change while
                // capturing; the sleep is the period minus the time spent, clamped at zero.
                Thread.sleep(Math.max(0, (int)((1000.0 / delegate.getFrameRate()) - ((frameEndTime - frameStartTime) / 1000000))));
            } catch (Exception ex) {
                delegate.onErrorMessageLogged("Native View Source Capture loop exception.", ex);
            }
        }
        isStopped = true;
    }

    /// PUBLIC METHODS ===========================================================================
    public String getLabel() {
        return "Native Android View Source";
    }

    public View getView() {
        return _view;
    }

    public void setView(View mView) {
        _view = mView;
    }

    public void start()
    {
        isCapturing = true;
        isStopped = false;
        new Thread(() -> captureLoop()).start();
    }

    /**
     * Blocks until the loop thread finishes its current pass and sets isStopped.
     */
    public void stop() throws InterruptedException
    {
        isCapturing = false;
        while (!isStopped)
            Thread.sleep(10);
    }
}
