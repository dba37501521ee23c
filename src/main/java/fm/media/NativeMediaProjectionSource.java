/*
 * Mirrors the default display into a virtual display created from a MediaProjection and hands each
 * frame to a delegate as unpadded bitmap bytes. start enables an orientation listener, reports the
 * display size, builds the ImageReader and virtual display, then spawns a background thread
 * running captureLoop, which polls the reader at the configured frame rate. When the display
 * rotation changes, setRotation reports the new size and attaches a fresh ImageReader to the
 * existing virtual display. stop clears the capturing flag, waits for the loop to set its stopped
 * flag, then releases the display and reader. The loop thread and the rotation callback share
 * _imageReader and _display without locking.
 */
package fm.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import java.nio.ByteBuffer;

/**
 * Android native screen capture.
 */
@SuppressLint("NewApi")
public class NativeMediaProjectionSource
{
    /// VARIABLES ================================================================================
    private final Context _context;
    /**
     * Looked up once from the application context; the orientation listener passes this same
     * Display to setRotation on every sensor callback.
     */
    private final Display _defaultDisplay;
    private final double _frameRate;
    private final MediaProjection _projection;
    private final NativeMediaProjectionSourceEvent _delegate;
    private final OrientationEventListener _orientationEventListener;

    private VirtualDisplay _display;
    private ImageReader _imageReader;
    /**
     * -1 means rotation tracking has not begun, so setRotation ignores changes until start seeds
     * it with the current rotation.
     */
    private int _lastRotation = -1;

    /**
     * Volatile because start and stop write _isCapturing on the caller's thread while the loop
     * thread reads it, and the loop sets _isStopped when it exits. _isStopped starts true so stop
     * before any start returns at once.
     */
    private volatile boolean _isCapturing = false;
    private volatile boolean _isStopped = true;

    /// CONSTRUCTOR ==============================================================================
    /**
     * Constructs a NativeMediaProjectionSource object.
     * @param projectionContext Screen capture context.
     * @param uiContext Context used to look up the display.
     * @param frameRate Capture frame rate.
     * @param delegate Receives captured frames, target sizes and error messages.
     */
    public NativeMediaProjectionSource(
        final MediaProjection projectionContext,
        final Context uiContext,
        final double frameRate,
        final NativeMediaProjectionSourceEvent delegate)
    {
        _delegate = delegate;
        _projection = projectionContext;
        _context = uiContext;
        _frameRate = frameRate;
        _defaultDisplay = ((WindowManager)uiContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Sensor callbacks arrive for every small change in device angle; setRotation filters them
        // down to real display rotation changes.
        _orientationEventListener = new OrientationEventListener(uiContext.getApplicationContext(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                setRotation(_defaultDisplay);
            }
        };
    }

    /// PRIVATE METHODS ==========================================================================
    private void captureLoop()
    {
        while (_isCapturing)
        {
            // Capture size
            int width = _delegate.getWidth();
            // The size comes from the delegate, not the reader, so it may differ from the captured
            // image; a zero or negative side skips the frame but still paces the loop.
            int height = _delegate.getHeight();

            // Check capture size
            long frameStartTime = System.nanoTime();
            if (width > 0 && height > 0) {
                // Odd sides are rounded down to even, e.g. 1081 x 2339 becomes 1080 x 2338.
                while (width % 2 != 0) // For video recording
                    --width;
                while (height % 2 != 0) // For video recording
                    --height;

                // Read pixel buffer
                try {
                    // acquireLatestImage skips older queued frames and returns null when none is
                    // new; the reader holds at most two images, so each one must be closed in the
                    // finally below before more can be acquired.
                    Image image = _imageReader.acquireLatestImage();
                    if (image != null) {
                        try {
                            Image.Plane[] planes = image.getPlanes();
                            // RGBA_8888 images carry one plane; any other plane count makes the
                            // frame be skipped silently.
                            if (planes != null && planes.length == 1) {
                                Image.Plane plane = planes[0];
                                // Get pixels in [R,G,B,A] format
                                // USE plane.getRowStride() when calculating rowPaddingPixels,
                                // NOT image.getWidth()
                                ByteBuffer buffer = plane.getBuffer();
                                // Row length in pixels including the reader's padding, e.g. a
                                // 4352-byte row stride with a 4-byte pixel stride gives 1088
                                // pixels per row for a 1080-pixel-wide image.
                                int rowPaddingPixels = plane.getRowStride() / plane.getPixelStride();
                                // Counts pixels, not bytes, using the delegate's height; if that
                                // height exceeds the image's, get throws and the catch below logs
                                // it.
                                int byteCount = rowPaddingPixels * height;
                                int pixels[] = new int[byteCount];
                                buffer.asIntBuffer().get(pixels);
                                // Big-endian ints hold RGBA; rotate to the ARGB order setPixels expects.
                                for (int i = 0; i < byteCount; i++)
                                    pixels[i] = Integer.rotateRight(pixels[i], 8);
                                // Create padded bitmap using pixels
                                Bitmap paddedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                // Passing the padded row length as the stride makes each source
                                // row skip its padding, and only width columns are copied,
                                // cropping to the delegate's width.
                                paddedBitmap.setPixels(pixels, 0, rowPaddingPixels, 0, 0, width, height);
                                // Get rid of padding
                                ByteBuffer paddedBuffer = ByteBuffer.allocate(paddedBitmap.getRowBytes() * height);
                                paddedBitmap.copyPixelsToBuffer(paddedBuffer);
                                // Rewinding after the copy is needed so the following get reads
                                // from the start rather than from the end of the written data.
                                paddedBuffer.rewind();
                                // Create byte array
                                byte[] bytes = new byte[paddedBuffer.remaining()];
                                paddedBuffer.get(bytes);
                                // Bind
                                _delegate.onBytesAvailable(bytes, width, height);
                            }
                        }
                        finally {
                            image.close();
                        }
                    }
                }
                catch (Exception ex) {
                    // A failed frame is logged and the loop keeps running.
                    _delegate.onErrorMessageLogged("Could not raise screen image.", ex);
                }
            }
            // Pace the system before capturing the next sample
            long frameEndTime = System.nanoTime();
            try {
                // Sleeps for the frame period minus the time spent on this frame, in whole
                // milliseconds. At 30 fps with 12 ms spent: 33.33 - 12 = 21.33, cast to 21 ms; a
                // frame slower than the period is clamped to no sleep.
                Thread.sleep(Math.max(0, (int)((1000.0 / _frameRate) - ((frameEndTime - frameStartTime) / 1000000))));
            } catch (Exception ex) {
                _delegate.onErrorMessageLogged("Native Media Projection Source Capture loop exception.", ex);
            }
        }
        // Set only after the loop exits, which is what stop waits for before releasing resources.
        _isStopped = true;
    }

    /**
     * Reports the display size, replaces the reader, then either points an existing virtual
     * display at the new surface or creates a mirroring one at the device density.
     */
    private void setVirtualDisplay() {
        // Create a virtual display
        DisplayMetrics metrics = new DisplayMetrics();
        // Uses the context passed to the constructor rather than the application context used for
        // _defaultDisplay.
        Display display = ((WindowManager)_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(metrics);
        Point size = new Point();
        display.getSize(size);
        // Bind
        _delegate.onTargetSizeAvailable(size.x, size.y);

        // Resize image reader
        if (_imageReader != null) {
            // The old reader is closed before being replaced so its images and surface are freed.
            _imageReader.close();
            _imageReader = null;
        }
        _imageReader = ImageReader.newInstance(size.x, size.y, PixelFormat.RGBA_8888, 2);
        if (_display != null) {
            _display.setSurface(_imageReader.getSurface());
        }
        else {
            // AUTO_MIRROR makes the virtual display show the default display's contents; no
            // callback or handler is registered.
            _display = _projection.createVirtualDisplay("screencapture",
                    size.x, size.y, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, _imageReader.getSurface(), null, null);
        }
    }

    /// PUBLIC METHODS ===========================================================================
    public String getLabel() {
        return "Native Android MediaProjection Source";
    }

    /**
     * Creates the virtual display lazily on first call; later calls return the existing one.
     */
    public VirtualDisplay getVirtualDisplay() {
        if (_display == null)
            setVirtualDisplay();
        return _display;
    }

    /**
     * Returns true only when tracking has been seeded and the rotation differs from the last one
     * seen, updating the stored rotation in that case.
     */
    public boolean setRotation(Display display) {
        int currentRotation = display.getRotation();
        if (currentRotation != _lastRotation && _lastRotation != -1) {
            _lastRotation = currentRotation;

            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            Point size = new Point();
            display.getSize(size);
            // Bind
            _delegate.onTargetSizeAvailable(size.x, size.y);

            // Without a virtual display only the size is reported and the reader is left
            // untouched.
            if (_display != null) {
                if (_imageReader != null) {
                    _imageReader.close();
                    _imageReader = null;
                }
                // The new reader takes the rotated size, e.g. 1080 x 2340 in portrait becomes 2340
                // x 1080 in landscape, so captured images match the display.
                _imageReader = ImageReader.newInstance(size.x, size.y, PixelFormat.RGBA_8888, 2);
                _display.setSurface(_imageReader.getSurface());
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false after logging when any step throws; otherwise returns true once the loop
     * thread is launched.
     */
    public boolean start()
    {
        try {
            // Capture still proceeds without orientation support; only rotation-driven resizing is
            // lost.
            if (_orientationEventListener.canDetectOrientation()) {
                _orientationEventListener.enable();
            } else {
                _delegate.onErrorMessageLogged("Orientation event listener cannot detect orientation changes.");
            }

            // Create a virtual display
            DisplayMetrics metrics = new DisplayMetrics();
            // The reader created below is replaced by setVirtualDisplay when no virtual display
            // exists yet, so the delegate receives the size twice on such a start.
            Display display = ((WindowManager)_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getMetrics(metrics);
            Point size = new Point();
            display.getSize(size);
            // Bind
            _delegate.onTargetSizeAvailable(size.x, size.y);

            // Start capture and loop
            _imageReader = ImageReader.newInstance(size.x, size.y, PixelFormat.RGBA_8888, 2);
            _display = getVirtualDisplay();
            _isCapturing = true;
            _isStopped = false;
            // Seeding the rotation here makes the setRotation call that follows see no change, so
            // it returns false and leaves the reader as is.
            _lastRotation = _defaultDisplay.getRotation();
            setRotation(_defaultDisplay);

            // The capture loop runs on a new thread; start returns without waiting for the first
            // frame.
            new Thread(() -> captureLoop()).start();
            return true;
        }
        catch (Exception ex) {
            _delegate.onErrorMessageLogged("Could not start NativeAndroidMediaProjectionSource.", ex);
            return false;
        }
    }

    public boolean stop()
    {
        try {
            _isCapturing = false;
            // Blocks the caller until the loop finishes its current frame and sleep, so the
            // display and reader are not released while the loop is still reading them.
            while (!_isStopped)
                Thread.sleep(10);
            if (_display != null) {
                _display.release();
                _display = null;
            }
            if (_imageReader != null) {
                _imageReader.close();
                _imageReader = null;
            }
            if (_orientationEventListener != null) {
                // The orientation listener is disabled last, after the display and reader are
                // released.
                _orientationEventListener.disable();
            }
            return true;
        }
        catch (Exception ex) {
            _delegate.onErrorMessageLogged("Could not stop NativeAndroid Media Projection Source.", ex);
            return false;
        }
    }
}
