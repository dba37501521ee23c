/*
 * Drives an Android Camera2 device and turns its YUV_420_888 frames into tightly packed I420 byte
 * buffers handed to a delegate. start() reads the frame rate, target size and device id from the
 * delegate, picks the nearest supported YUV size, applies the display rotation, starts a
 * background handler thread and opens the camera. Once the device opens, the preview is given this
 * source; startCaptureSession() then builds an ImageReader and a session that feeds both the
 * preview texture and the reader. Each frame reaches raiseFrame on the background thread, where it
 * is throttled, copied plane by plane into a delegate-supplied buffer, raised and freed. stop()
 * clears the volatile isCapturing flag, waits for any in-flight frame, then closes the session,
 * reader and device and quits the thread.
 */
package fm.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Size;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class NativeCamera2Source {

    /**
     * Holds one frame in I420 layout inside yuvBufferPlanar: Y starts at 0, U at ySize and V at
     * ySize + uSize. The array and listener come from the delegate's getBuffer. raiseFrame fills
     * the geometry fields, and its row strides describe the packed output rather than the camera's
     * padded planes.
     */
    public static class NativeImageBuffer {
        NativeImageBufferEventListener delegate;
        byte[] yuvBufferPlanar;
        int ySize;
        int uSize;
        int vSize;
        int yuvBufferPlanarIndex;

        /**
         * Rotation in degrees, in the range [0, 360), copied from the source's bufferOrientation
         * when the frame is raised.
         */
        int bufferOrientation;
        int imageHeight;
        int imageWidth;
        int uRowStride;
        int vRowStride;
        int yRowStride;

        public NativeImageBuffer(byte[] yuvBufferPlanar, int ySize, int uSize, int vSize, int yuvBufferPlanarIndex, NativeImageBufferEventListener delegate) {
            this.yuvBufferPlanar = yuvBufferPlanar;
            this.ySize = ySize;
            this.uSize = uSize;
            this.vSize = vSize;
            this.yuvBufferPlanarIndex = yuvBufferPlanarIndex;
            this.delegate = delegate;
        }

        /**
         * Release goes back to the listener that supplied the array; raiseFrame calls this in a
         * finally block right after raiseImageBuffer returns, so the buffer is returned even when
         * copying or raising throws.
         */
        public void free() {
            delegate.freeBuffer();
        }

        public int getBufferOrientation() {
            return bufferOrientation;
        }

        public int getImageHeight() {
            return imageHeight;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public int getURowStride() {
            return uRowStride;
        }

        public int getVRowStride() {
            return vRowStride;
        }

        public int getYRowStride() {
            return yRowStride;
        }

        public byte[] getYuvBufferPlanar() {
            return yuvBufferPlanar;
        }

        public int getYuvBufferPlanarIndex() {
            return yuvBufferPlanarIndex;
        }

        /**
         * Returns whatever object the listener supplies; its type is not fixed by this class.
         */
        public Object getYuvDataBuffer() {
            return delegate.getYuvDataBuffer();
        }

        public void setBufferOrientation(int bufferOrientation) {
            this.bufferOrientation = bufferOrientation;
        }

        public void setImageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
        }

        public void setImageWidth(int imageWidth) {
            this.imageWidth = imageWidth;
        }

        public void setURowStride(int URowStride) {
            this.uRowStride = URowStride;
        }

        public void setVRowStride(int VRowStride) {
            this.vRowStride = VRowStride;
        }

        public void setYRowStride(int YRowStride) {
            this.yRowStride = YRowStride;
        }

    }

    /**
     * Implemented by the supplier of buffers from delegate.getBuffer, so a NativeImageBuffer can
     * hand release and its backing data object back to it.
     */
    public interface NativeImageBufferEventListener {
        void freeBuffer();

        Object getYuvDataBuffer();
    }

    /**
     * Alias for the outer instance, used inside the anonymous callbacks and the lambda, where
     * `this` would mean the inner object.
     */
    private final NativeCamera2Source me = this;
    private final NativeCameraPreview preview;
    private final NativeCamera2SourceEvent delegate;
    /**
     * Computed by setRotation and stamped onto each raised buffer.
     */
    private int bufferOrientation = 0;
    private HandlerThread backgroundCameraThread;
    private Handler backgroundCameraHandler;
    private final CameraManager cameraManager;
    /**
     * -1 matches no display rotation, so the next setRotation always recomputes; start resets it
     * for that reason.
     */
    private int lastRotation = -1;
    /**
     * Written by start and stop on the caller's thread and read by raiseFrame and onOpened on the
     * camera thread, hence volatile.
     */
    private volatile boolean isCapturing = false;
    /**
     * True while a frame is being copied and raised; stop polls it so that teardown waits for the
     * frame in progress.
     */
    private volatile boolean isRaising = false;
    /**
     * Re-entrancy guard: stop is also reached from the device's onError and onDisconnected
     * callbacks.
     */
    private boolean isStopping = false;
    /**
     * elapsedRealtime, in ms, of the last frame that passed the throttle.
     */
    private long lastTimestamp = 0;
    /**
     * Milliseconds per frame, equal to 1000 / target rate; 30 fps gives 33.33 ms.
     */
    private float desiredFrameDuration = 0;
    private final Display defaultDisplay;
    private final OrientationEventListener orientationEventListener;

    private ImageReader videoBufferImageReader = null;
    private CameraCaptureSession cameraCaptureSession = null;

    /**
     * Scratch copies of interleaved chroma planes, reused across frames and reallocated only when
     * the plane size changes; stop drops them.
     */
    private byte[] _uSourceBufferData;
    private byte[] _vSourceBufferData;
    /**
     * Runs on backgroundCameraHandler's thread, because startCaptureSession registers it there.
     */
    ImageReader.OnImageAvailableListener raiseFrame = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            if (!isCapturing) {
                // if we're not actively capturing, don't create any frames.
                return;
            }

            // try-with-resources closes the Image on every exit path, so the reader can reuse the
            // slot; acquireLatestImage skips any older queued images.
            try (Image frame = imageReader.acquireLatestImage()) {
                // The assignment inside the condition claims isRaising and evaluates to true, so
                // the branch is entered only for a non-null frame when no other frame is being
                // raised.
                if ((null != frame) && !isRaising && (isRaising = true)) {
                    // stop clears isCapturing before polling isRaising; re-checking here, after
                    // the claim, lets a stop that began in between see the flag released instead
                    // of a new frame starting.
                    if (!isCapturing) {
                        isRaising = false;
                        return;
                    }

                    // milliseconds since boot
                    long ts = SystemClock.elapsedRealtime();

                    // Skip frames that arrive noticeably sooner than the desired frame duration.
                    if ((lastTimestamp != -1) && (ts - lastTimestamp) < (desiredFrameDuration * 0.90)) {
                        isRaising = false;
                        return;
                    }

                    // Only frames that pass update the timestamp, so spacing is always measured
                    // from the last raised frame, not the last dropped one.
                    lastTimestamp = ts;

                    int width = frame.getWidth();
                    int height = frame.getHeight();

                    Image.Plane[] planes = frame.getPlanes();
                    Image.Plane Y = planes[0];
                    Image.Plane U = planes[1];
                    Image.Plane V = planes[2];

                    ByteBuffer yBuffer = Y.getBuffer();
                    ByteBuffer uBuffer = U.getBuffer();
                    ByteBuffer vBuffer = V.getBuffer();

                    // I420 sizes; for 640x480, ySize is 307200 and uvSize is 76800, for 460800
                    // bytes in total (1.5 bytes per pixel). Integer division truncates for odd
                    // dimensions.
                    int ySize = width * height;
                    int uvSize = width * height / 4;

                    // request a buffer to load the image into. The max size is the size of the necessary Y buffer, along with two
                    // U and V buffers, each a quarter as large.
                    NativeImageBuffer buffer = delegate.getBuffer(ySize, uvSize, uvSize);
                    try {

                        // A source row stride can exceed the width because of padding. A chroma
                        // pixel stride above 1 means that each U or V sample is separated by other
                        // bytes in its buffer.
                        int yRowStride = Y.getRowStride();
                        int uRowStride = U.getRowStride();
                        int vRowStride = V.getRowStride();
                        int uPixelStride = U.getPixelStride();
                        int vPixelStride = V.getPixelStride();

                        // Copy all "image" data into the appropriate buffer of the byte array. Go row by row to handle cases where
                        // the row size differs from the image width.

                        byte[] bytes = buffer.getYuvBufferPlanar();

                        // Each Y row is read from row * yRowStride and written packed at row *
                        // width. With a width of 640 and a stride of 704, row 2 reads from offset
                        // 1408 and writes at 1280, dropping the padding.
                        for (int row = 0; row < height; row++) {
                            yBuffer.position(row * yRowStride);
                            yBuffer.get(bytes, row * width, width);
                        }

                        // With planar chroma, each of the height/2 rows is copied as width/2 bytes
                        // directly after the Y plane, at ySize + row*width/2.
                        if (uPixelStride == 1) {
                            for (int row = 0; row < height / 2; row++) {
                                uBuffer.position(row * uRowStride);
                                uBuffer.get(bytes, ySize + (row * width / 2), width / 2);
                            }
                        } else {
                            // Interleaved chroma: pick every pixelStride-th byte of each row.
                            if ((_uSourceBufferData == null) || (_uSourceBufferData.length != uBuffer.remaining())) {
                                _uSourceBufferData = new byte[uBuffer.remaining()];
                            }

                            uBuffer.get(_uSourceBufferData);
                            int nextIndex = ySize;
                            // The update clause runs row++ before index = row * uRowStride, so
                            // each row starts at its own stride offset. With a stride of 640, a
                            // pixel stride of 2 and a width of 640, row 1 reads indices 640, 642 …
                            // 958, which is 320 samples.
                            for (int row = 0, index = 0; row < height / 2; row++, index = row * uRowStride) {
                                for (int col = 0; col < width / 2; col++) {
                                    bytes[nextIndex++] = _uSourceBufferData[index];
                                    index += uPixelStride;
                                }
                            }
                        }

                        // V follows the same two paths as U, but is written after U at ySize +
                        // uvSize, giving the Y, U, V order of I420.
                        if (vPixelStride == 1) {
                            for (int row = 0; row < height / 2; row++) {
                                vBuffer.position(row * vRowStride);
                                vBuffer.get(bytes, ySize + uvSize + (row * width / 2), width / 2);
                            }
                        } else {
                            // Interleaved chroma: pick every pixelStride-th byte of each row.
                            if ((_vSourceBufferData == null) || (_vSourceBufferData.length != vBuffer.remaining())) {
                                _vSourceBufferData = new byte[vBuffer.remaining()];
                            }

                            vBuffer.get(_vSourceBufferData);
                            int nextIndex = ySize + uvSize;
                            for (int row = 0, index = 0; row < height / 2; row++, index = row * vRowStride) {
                                for (int col = 0; col < width / 2; col++) {
                                    bytes[nextIndex++] = _vSourceBufferData[index];
                                    index += vPixelStride;
                                }
                            }
                        }

                        // The frame's own dimensions, which are the same values used for packing
                        // above.
                        buffer.setImageWidth(frame.getWidth());
                        buffer.setImageHeight(frame.getHeight());

                        // Packed output strides: width for Y and width/2 for each chroma plane,
                        // regardless of the source strides.
                        buffer.setYRowStride(width);
                        buffer.setURowStride(width / 2);
                        buffer.setVRowStride(width / 2);
                        // Snapshot of the orientation at raise time; the orientation listener may
                        // change bufferOrientation on another thread.
                        buffer.setBufferOrientation(bufferOrientation);

                        // The buffer is freed in the finally block once this returns, so the
                        // consumer gets the bytes only for the duration of this call.
                        delegate.raiseImageBuffer(buffer);
                    } catch (Exception exc) {
                        // Copy or raise failures are logged per frame; the finally block still
                        // clears isRaising, so the next frame is not blocked.
                        delegate.onErrorMessageLogged("Could not raise camera image.", exc);
                    } finally {
                        buffer.free();
                        isRaising = false;
                    }
                }
            } catch (IllegalStateException ise) {
                // BufferQueue has been abandoned.
                delegate.onDebugMessageLogged("BufferQueue abandoned, likely during app state change. Not an issue.", ise);
                return;
            } catch (Exception exc) {
                delegate.onErrorMessageLogged("Error creating video frame.", exc);
            }
        }
    };

    /**
     * Set from the delegate in start; empty until then.
     */
    private String cameraId = "";
    /**
     * Filled by setPreviewSize; imageSizes drives size selection, while these SurfaceTexture sizes
     * are only exposed through getVideoSizes.
     */
    private Size[] videoSizes = null;
    private Size[] imageSizes = null;
    /**
     * Chosen in start as the imageSizes entry nearest the delegate's target; it sizes the
     * ImageReader, the preview buffer and transformImage.
     */
    private Size selectedSize = new Size(0, 0);
    private SurfaceTexture previewTexture;
    private CameraDevice cameraDevice;
    /**
     * When false, transformImage adds a horizontal flip about the view centre.
     */
    private boolean mirrorPreview = true;

    /**
     * Invoked on backgroundCameraHandler, because start passes that handler to openCamera.
     */
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onDisconnected(CameraDevice camera) {
            try {
                me.stop();
            } catch (Exception e) {
                delegate.onErrorMessageLogged("Error during Camera 2 shutdown:", e);
            }
            // Logged after stop has run, whether or not stop succeeded.
            delegate.onErrorMessageLogged("Camera 2 device disconnected.");
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            try {
                me.stop();
            } catch (Exception e) {
                delegate.onErrorMessageLogged("Error during Camera 2 shutdown:", e);
            } finally {
                delegate.onErrorMessageLogged("Camera 2 device reported error :" + error);
            }
        }

        @Override
        public void onOpened(CameraDevice camera) {
            // If stop ran while the open was pending, the late device is closed rather than kept.
            if (!isCapturing) {
                camera.close();
                return;
            }
            cameraDevice = camera;

            // Only after the device is stored is the preview resized and given this source;
            // startCaptureSession returns early without cameraDevice.
            preview.updateSurfaceSize();
            preview.setCamera(me);
        }
    };

    /**
     * Validates its arguments, requires the CAMERA permission at construction, looks up the camera
     * and window services, and creates an orientation listener that start enables and stop
     * disables.
     */
    public NativeCamera2Source(NativeCameraPreview preview, NativeCamera2SourceEvent delegate) {
        if (null == preview) {
            throw new RuntimeException("Preview cannot be null.");
        }

        if (null == delegate) {
            throw new RuntimeException("CaptureEvent cannot be null.");
        }

        this.delegate = delegate;

        Context context = preview.getContext();

        // Checks the permission of this app, or of an IPC caller, so construction fails early
        // instead of at openCamera.
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new RuntimeException("Video capture permission has not been granted. Please add android.permission.CAMERA to your application manifest.");
        }

        this.preview = preview;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        defaultDisplay = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Fires on every sensor change, but setRotation returns early unless the display rotation
        // differs from lastRotation.
        this.orientationEventListener = new OrientationEventListener(context.getApplicationContext(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                setRotation(defaultDisplay);
            }
        };
    }

    /**
     * Asks DeviceAnalyzer for the ImageReader maxImages to use at selectedSize, falling back to 2
     * on any exception. The adapter forwards its logs to the delegate, with debug messages
     * carrying a null exception.
     */
    private int getMaxImages() {
        DeviceAnalyzerEvent deviceAnalyzerEvent = new DeviceAnalyzerEvent() {
            @Override
            public void onErrorMessageLogged(String message) {
                delegate.onErrorMessageLogged(message);
            }

            @Override
            public void onErrorMessageLogged(String message, Exception exc) {
                delegate.onErrorMessageLogged(message, exc);
            }

            @Override
            public void onDebugMessageLogged(String message) {
                delegate.onDebugMessageLogged(message, null);
            }

            @Override
            public void onInfoMessageLogged(String message) {
                delegate.onInfoMessageLogged(message);
            }
        };

        DeviceAnalyzer deviceAnalyzer = new DeviceAnalyzer(preview.getContext(), this.selectedSize, deviceAnalyzerEvent);
        try {
            int optimalCameraImageBufferSize = deviceAnalyzer.determineOptimalCameraImageBufferSize();
            return optimalCameraImageBufferSize;
        } catch (Exception e) {
            delegate.onDebugMessageLogged("Error determining optimal camera buffer size, using default of 2", e);
            return 2;
        }
    }

    /**
     * YUV sizes feed the ImageReader and size selection; SurfaceTexture sizes are only stored. On
     * failure the error is logged and both arrays are cleared.
     */
    private void setPreviewSize() {
        try {
            CameraCharacteristics characteristics = this.cameraManager.getCameraCharacteristics(this.cameraId);

            StreamConfigurationMap configs = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // The exception is caught below, which leaves both arrays null; start then throws "No
            // supported preview size."
            if (configs == null) {
                throw new IllegalStateException("Failed to get configuration map: " + this.cameraId);
            }

            imageSizes = configs.getOutputSizes(ImageFormat.YUV_420_888);
            videoSizes = configs.getOutputSizes(SurfaceTexture.class);
        } catch (Exception e) {
            imageSizes = null;
            videoSizes = null;
            delegate.onErrorMessageLogged("Error setting up camera2.", e);
        }
    }

    /**
     * A new HandlerThread is started for each start. Its handler serves openCamera, the
     * ImageReader listener and the session callbacks, so frame processing and camera events run on
     * this one thread.
     */
    private void startBackgroundThreads() {
        backgroundCameraThread = new HandlerThread("camera_background_thread");
        backgroundCameraThread.start();
        backgroundCameraHandler = new Handler(backgroundCameraThread.getLooper());
    }

    /**
     * Pending messages are dropped first; quitSafely then lets any message already due finish, and
     * the join waits up to 500 ms. The fields are cleared in finally either way, so a later start
     * creates a fresh thread.
     */
    private void stopBackgroundThread() {
        if (null != backgroundCameraThread) {
            try {
                if (null != backgroundCameraHandler) {
                    backgroundCameraHandler.removeCallbacksAndMessages(null);
                }

                backgroundCameraThread.quitSafely();
                try {
                    backgroundCameraThread.join(500);
                } catch (InterruptedException e) {
                    delegate.onDebugMessageLogged("Interrupted while waiting for background thread to exit", e);
                }
            } catch (Exception e) {
                delegate.onDebugMessageLogged("Error stopping background thread", e);
            } finally {
                backgroundCameraThread = null;
                backgroundCameraHandler = null;
            }
        }
    }

    /**
     * Closes the session, the reader and then the device, each in its own try so that one failure
     * does not skip the rest; a field is nulled only when its close succeeds.
     */
    private void stopCamera() {
        try {
            if (cameraCaptureSession != null) {
                cameraCaptureSession.close();
                cameraCaptureSession = null;
            }
        } catch (Exception ignored) {
            delegate.onDebugMessageLogged("CameraCaptureSession failed to close gracefully. Not an issue.", ignored);
        }

        try {
            if (videoBufferImageReader != null) {
                videoBufferImageReader.close();
                videoBufferImageReader = null;
            }
        } catch (Exception ignored) {
            delegate.onDebugMessageLogged("Video Image NativeImageBuffer failed to close gracefully. Not an issue.", ignored);
        }

        try {
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        } catch (Exception ignored) {
            delegate.onDebugMessageLogged("Camera device failed to close gracefully. Not an issue.", ignored);
        }
    }

    /**
     * Returns the first id whose LENS_FACING is BACK, or "" if there is none or if access fails.
     */
    public String getBackInputId() {
        try {
            for (String cameraId : this.cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = this.cameraManager.getCameraCharacteristics(cameraId);
                if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK)
                    return cameraId;
            }
        } catch (CameraAccessException e) {
            delegate.onErrorMessageLogged("Error getting camera access in getBackInput().");
        }

        return "";
    }

    public CameraDevice getCamera() {
        return cameraDevice;
    }

    public String getCameraId() {
        return cameraId;
    }

    /**
     * Returns the system's id list, or an empty array when there is no manager or access fails.
     */
    public String[] getCameraIds() {
        String emptyResult[] = new String[]{};
        if (this.cameraManager != null) {
            try {
                return this.cameraManager.getCameraIdList();
            } catch (CameraAccessException e) {
                delegate.onErrorMessageLogged("Error getting camera access in getInputs().");
                return emptyResult;
            }
        }

        return emptyResult;
    }

    /**
     * Maps the lens facing to a label; returns "" on an access error and "Camera" for any other
     * facing value.
     */
    public String getCameraName(String cameraId) {
        CameraCharacteristics characteristics = null;
        try {
            characteristics = this.cameraManager.getCameraCharacteristics(cameraId);
            Integer cameraDirection = characteristics.get(CameraCharacteristics.LENS_FACING);

            if (cameraDirection == CameraCharacteristics.LENS_FACING_FRONT) {
                return "Front-Facing Camera";
            }

            if (cameraDirection == CameraCharacteristics.LENS_FACING_BACK) {
                return "Back-Facing Camera";
            }

            if (cameraDirection == CameraCharacteristics.LENS_FACING_EXTERNAL) {
                return "External Camera";
            }
        } catch (CameraAccessException e) {
            delegate.onErrorMessageLogged("Could not access camera", e);
            return "";
        }

        return "Camera";
    }

    public float getDesiredFrameDuration() {
        return desiredFrameDuration;
    }

    public String getExternalInputId() {
        try {
            for (String cameraId : this.cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = this.cameraManager.getCameraCharacteristics(cameraId);
                if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_EXTERNAL)
                    return cameraId;
            }
        } catch (CameraAccessException e) {
            delegate.onErrorMessageLogged("Error getting camera access in getExternalInput().");
        }

        return "";
    }

    public String getFrontInputId() {
        try {
            for (String cameraId : this.cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = this.cameraManager.getCameraCharacteristics(cameraId);
                if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT)
                    return cameraId;
            }
        } catch (CameraAccessException e) {
            delegate.onErrorMessageLogged("Error getting camera access in getFrontInput().");
        }

        return "";
    }

    public Size[] getImageSizes() {
        return imageSizes;
    }

    public String getLabel() {
        return "Native Android Camera2 Source";
    }

    public boolean getMirrorPreview() {
        return mirrorPreview;
    }

    public Size getSelectedSize() {
        return selectedSize;
    }

    public Size[] getVideoSizes() {
        return videoSizes;
    }

    public void setMirrorPreview(boolean mirrorPreview) {
        this.mirrorPreview = mirrorPreview;
    }

    public void setPreviewTexture(SurfaceTexture previewTexture) {
        this.previewTexture = previewTexture;
    }

    /**
     * Returns false when the display rotation has not changed and true otherwise, even if the
     * characteristics lookup fails. The resulting angle goes both to the preview and to
     * bufferOrientation.
     */
    public boolean setRotation(Display display) {
        int rotation = display.getRotation();
        if (rotation == lastRotation)
            return false;

        // Stored before the lookup, so a failed lookup is not retried until the rotation changes
        // again.
        lastRotation = rotation;

        try {
            CameraCharacteristics camChars = this.cameraManager.getCameraCharacteristics(this.cameraId);

            int sensorOrientation = camChars.get(CameraCharacteristics.SENSOR_ORIENTATION);

            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break; // Natural orientation
                case Surface.ROTATION_90:
                    degrees = 90;
                    break; // Landscape left
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;// Upside down
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;// Landscape right
            }

            int displayOrientation = -1;
            // With a front sensor at 270 and ROTATION_90, the result is (270 + 90) % 360 = 0. For
            // a back sensor at 90 with ROTATION_90, the else branch gives (90 − 90 + 360) % 360 =
            // 0; the +360 keeps the result non-negative.
            if (camChars.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                displayOrientation = bufferOrientation = (sensorOrientation + degrees) % 360;
            } else {
                displayOrientation = bufferOrientation = (sensorOrientation - degrees + 360) % 360;
            }

            preview.setCameraRotation(displayOrientation);
        } catch (CameraAccessException e) {
            delegate.onErrorMessageLogged("Camera access exception in Rotation.", e);
        } catch (IllegalArgumentException e) {
            delegate.onErrorMessageLogged("Illegal argument exception in Rotation.", e);
        }

        return true;
    }

    public void start() throws Exception {
        // A rate that rounds to 0 makes 1000f / 0f equal Infinity, so the throttle in raiseFrame
        // then drops every frame.
        int targetFrameRate = (int) Math.round(delegate.getTargetFrameRate());
        desiredFrameDuration = (float) (1000.0f / (float) targetFrameRate);

        if (this.orientationEventListener.canDetectOrientation()) {
            this.orientationEventListener.enable();
        } else {
            delegate.onErrorMessageLogged("Orientation event listener cannot detect orientation changes!");
        }

        // The id must be set before setPreviewSize and setRotation, because both query this
        // camera's characteristics.
        this.cameraId = this.delegate.getInputDeviceId();

        setPreviewSize();

        Size[] sizes = this.imageSizes;
        if (sizes == null) {
            throw new Exception("No supported preview size.");
        }

        int bestDiff = -1;
        // Nearest size by the sum of width and height differences; the strict < keeps the first of
        // several equal candidates. For a 640x480 target, 720x480 (diff 80) beats 640x360 (diff
        // 120). An empty array leaves selectedSize unchanged.
        for (Size size : sizes) {
            int diff = (Math.abs(size.getWidth() - delegate.getTargetWidth())) + (Math.abs(size.getHeight() - delegate.getTargetHeight()));
            if (bestDiff == -1 || diff < bestDiff) {
                selectedSize = size;
                bestDiff = diff;
            }
        }

        if (selectedSize == null) {
            throw new Exception("No supported preview size.");
        }

        // Forces setRotation to recompute for the newly chosen camera.
        lastRotation = -1;
        setRotation(this.defaultDisplay);

        // The thread must exist before openCamera, which receives its handler.
        startBackgroundThreads();

        // Set before openCamera so that onOpened keeps the device instead of closing it.
        isCapturing = true;
        this.cameraManager.openCamera(this.cameraId, stateCallback, backgroundCameraHandler);
    }

    /**
     * Replaces any previous reader with one sized to selectedSize, using maxImages from
     * getMaxImages. If the device or texture is missing it returns after creating the reader;
     * otherwise it requests a session that outputs to both the preview and the reader.
     */
    @SuppressLint("MissingPermission")
    public void startCaptureSession() {

        try {
            if ((null != videoBufferImageReader)) {
                // The listener is detached before closing, so the old reader raises no frames
                // during the swap.
                videoBufferImageReader.setOnImageAvailableListener(null, null);
                videoBufferImageReader.close();
                videoBufferImageReader = null;
            }

            System.gc();

            int numImages = getMaxImages();
            videoBufferImageReader = ImageReader.newInstance(selectedSize.getWidth(), selectedSize.getHeight(), ImageFormat.YUV_420_888, numImages);
            videoBufferImageReader.setOnImageAvailableListener(raiseFrame, backgroundCameraHandler);

            if (null == cameraDevice || null == previewTexture) {
                return;
            }

            // The preview stream is given the same size as the reader, so both outputs share one
            // resolution.
            previewTexture.setDefaultBufferSize(selectedSize.getWidth(), selectedSize.getHeight());

            Surface previewSurface = new Surface(previewTexture);

            // Both surfaces must be listed here to be valid targets of the repeating request
            // below.
            cameraDevice.createCaptureSession(
                    Arrays.asList(previewSurface, videoBufferImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            delegate.onErrorMessageLogged("Error configuring the Capture Session.");
                        }

                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // If stop closed the device before configuration finished, no request
                            // is started.
                            if (null == cameraDevice) {
                                return;
                            }

                            // The delegate receives the session before the repeating request
                            // starts.
                            delegate.onCameraCaptureSession(session);
                            cameraCaptureSession = session;
                            try {
                                CaptureRequest.Builder previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                previewRequestBuilder.addTarget(videoBufferImageReader.getSurface());
                                previewRequestBuilder.addTarget(previewSurface);

                                // Auto control and continuous-video autofocus are the defaults;
                                // onCameraRequestBuilder can override them before build.
                                previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);

                                delegate.onCameraRequestBuilder(previewRequestBuilder);

                                // Repeats without a capture callback; frames flow to the reader
                                // and from there to raiseFrame.
                                session.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundCameraHandler);
                            } catch (CameraAccessException e) {
                                delegate.onErrorMessageLogged("Error configuring capture session.", e);
                            }
                        }
                    }, backgroundCameraHandler);
        } catch (CameraAccessException e) {
            delegate.onErrorMessageLogged("Camera Access Exception in Create Capture Session", e);
        } catch (Exception e) {
            delegate.onErrorMessageLogged("Error creating image reader or capture session", e);
        }
    }

    public void stop() throws InterruptedException {
        // Cleared before the isStopping check, so even a nested call stops new frames from being
        // raised.
        isCapturing = false;
        if (isStopping) {
            return;
        }

        isStopping = true;

        // Wait for frame processing to complete with a timeout to prevent hanging
        int maxWaitTimeMs = 1000; // 1 second maximum wait
        int waitedTime = 0;
        int checkIntervalMs = 10; // Check every 10ms

        // Polls every 10 ms for up to 1000 ms, so at most 100 sleeps.
        while (isRaising && waitedTime < maxWaitTimeMs) {
            Thread.sleep(checkIntervalMs);
            waitedTime += checkIntervalMs;
        }

        // Force exit if still processing after timeout
        if (isRaising) {
            // Clearing the flag does not interrupt the camera thread; it only lets teardown
            // proceed.
            isRaising = false;
            delegate.onDebugMessageLogged("Force-terminating frame processing due to timeout", null);
        }

        _uSourceBufferData = null;
        _vSourceBufferData = null;

        // Detaching the listener stops further callbacks before the reader is closed.
        if (videoBufferImageReader != null) {
            videoBufferImageReader.setOnImageAvailableListener(null, null);
        }
        this.preview.setCamera((NativeCamera2Source) null);

        if (null != this.orientationEventListener) {
            this.orientationEventListener.disable();
        }

        // The camera is torn down only if a device was opened; the handler thread always quits.
        // The pause gives the close a short window before the handler thread quits.
        if (null != cameraDevice) {
            // stopCamera runs only if a device is held, while stopBackgroundThread below runs on
            // every stop.
            stopCamera();
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
        }

        stopBackgroundThread();

        // The texture is cleared, so setPreviewTexture must be called again before the next
        // session can be created; resetting isStopping allows a later stop.
        setPreviewTexture(null);
        isStopping = false;
    }

    /**
     * Builds a matrix that fits the selectedSize buffer into a width x height view; bufferRect
     * swaps the width and height. For ROTATION_90 and ROTATION_270 it centres the buffer, scales
     * to cover the view and rotates by 90 × (rotation − 2): −90 for ROTATION_90 and 90 for
     * ROTATION_270.
     */
    public void transformImage(int width, int height) {
        if (null == this.preview || null == selectedSize) {
            return;
        }

        int rotation = this.defaultDisplay.getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, width, height);
        RectF bufferRect = new RectF(0, 0, selectedSize.getHeight(), selectedSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // For a 1920x1080 view and a 1280x720 buffer, both ratios are 1.5, so the scale is
            // 1.5; taking the larger ratio makes the image cover the view.
            float scale = Math.max((float) height / selectedSize.getHeight(), (float) width / selectedSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (Surface.ROTATION_180 == rotation) {
            matrix.postRotate(180, centerX, centerY);
        }

        if (!mirrorPreview) {
            matrix.postScale(-1, 1, centerX, centerY);
        }

        // setTransform is posted to the view's thread, so this method can be called from any
        // thread.
        this.preview.getCameraView().post(() -> me.preview.getCameraView().setTransform(matrix));
    }
}
