package fm.liveswitch.android;

import android.hardware.Camera;
import android.view.Display;

import fm.liveswitch.CameraSourceBase;
import fm.liveswitch.DataBuffer;
import fm.liveswitch.Future;
import fm.liveswitch.Log;
import fm.liveswitch.ManagedThread;
import fm.liveswitch.Promise;
import fm.liveswitch.PromiseBase;
import fm.liveswitch.SourceInput;
import fm.liveswitch.VideoBuffer;
import fm.liveswitch.VideoConfig;
import fm.liveswitch.VideoFormat;
import fm.liveswitch.VideoFrame;
import fm.media.NativeCameraSource;
import fm.media.NativeCameraSourceEvent;

/** 
 * The CameraSource class allows a video stream to be local captured from an Android device's camera.
 */
@Deprecated(since = "1.15.0", forRemoval = true)
public class CameraSource extends CameraSourceBase {
    /**
     * Alias for the outer instance, so the anonymous callback below can reach outer methods whose
     * names it overrides itself.
     */
    private final CameraSource me = this;
    private final NativeCameraSource nativeCameraSource;
    private final CameraPreview preview;

    /**
     * Initializes a new CameraSource class using the provided CameraPreview.
     * @param preview The camera preview to use.
     * @param currentConfig Current video config (width, height and frame rate).
     */
    public CameraSource(CameraPreview preview, VideoConfig currentConfig) {
        // Frames raised in onMedia are also NV21, so this format must stay in step with the one
        // used there.
        super(VideoFormat.getNv21(), currentConfig);

        // Checked after the super call, which Java requires first; the preview is dereferenced
        // when the native source is built below.
        if (preview == null) {
            throw new RuntimeException("Preview cannot be null.");
        }

        NativeCameraSourceEvent nativeEvent = new NativeCameraSourceEvent() {
            @Override
            public void onErrorMessageLogged(String message) {
                Log.error(message);
            }

            @Override
            public void onErrorMessageLogged(String message, Exception e) {
                Log.error(message, e);
            }

            @Override
            public String getInputDeviceId() {
                // Returns null when no input has been selected yet.
                SourceInput currentInput = getInput();
                if (currentInput != null) {
                    return currentInput.getId();
                } else {
                    return null;
                }
            }

            @Override
            public double getTargetFrameRate() {
                // The "me." qualifier is required: an unqualified call here would resolve to this
                // callback method and recurse.
                return me.getTargetFrameRate();
            }

            @Override
            public int getTargetHeight() {
                return me.getTargetSize().getHeight();
            }

            @Override
            public int getTargetWidth() {
                return me.getTargetSize().getWidth();
            }

            @Override
            public void onMedia(byte[] data, int recommendedWidth, int recommendedHeight, int rotate) {
                DataBuffer buf = DataBuffer.wrap(data, 0, data.length);
                // Dimensions come from the native side and can differ from the target size.
                VideoBuffer video = new VideoBuffer(recommendedWidth, recommendedHeight, buf, VideoFormat.getNv21());
                // The rotation is attached as orientation on the buffer.
                video.setOrientation(rotate);
                VideoFrame frame = new VideoFrame(video);
                me.raiseFrame(frame);
            }


            @Override
            public void onSelectedVideoConfig(int width, int height, int frameRate) {
                // Records the configuration the camera actually chose, which may differ from the
                // requested target.
                me.setConfig(new VideoConfig(width, height, frameRate));
            }

            @Override
            public void setInputDeviceId(String value, String label) {
                // Replaces the input only when the id changes, or sets it when none is set yet.
                if (me.getInput() == null || !me.getInput().getId().equals(value)) {
                    me.setInput(new SourceInput(value, label));
                }
            }
        };

        nativeCameraSource = new NativeCameraSource(preview.getNativeCameraPreview(), nativeEvent);
        this.preview = preview;
    }

    @Override
    protected Future<Object> doStart() {
        Promise promise = new Promise();
        // Start runs on a dispatched thread so the caller is not blocked; any exception rejects
        // the promise instead of propagating.
        ManagedThread.dispatch(() -> {
            try {
                me.nativeCameraSource.start();
                promise.resolve(null);
            } catch (Exception e) {
                promise.reject(e);
            }
        });
        return promise;
    }

    @Override
    protected Future<Object> doStop() {
        Promise promise = new Promise();
        ManagedThread.dispatch(() -> {
            try {
                me.nativeCameraSource.stop();
                promise.resolve(null);
            } catch (Exception e) {
                promise.reject(e);
            }
        });
        return promise;
    }

    /**
     * Gets the back input
     * @return The back input
     */
    public SourceInput getBackInput() {
        int backDeviceNumber = nativeCameraSource.getBackDeviceNumber();
        // -1 means the device has no camera facing this way.
        if (backDeviceNumber == -1) {
            // back device does not exist
            return null;
        }

        String[] inputNames = nativeCameraSource.getInputNames();
        // Input ids are camera indexes as decimal strings, matching getInputs, so the index also
        // selects the name.
        return new SourceInput(Integer.toString(backDeviceNumber), inputNames[backDeviceNumber]);
    }

    /**
     * Get the underlying camera.
     * @return The camera used by the nativeCameraSource.
     */
    public Camera getCamera() {
        return nativeCameraSource.getCamera();
    }

    /**
     * Gets the front input
     * @return The front input
     */
    public SourceInput getFrontInput() {
        int frontDeviceNumber = nativeCameraSource.getFrontDeviceNumber();
        if (frontDeviceNumber == -1) {
            // front device does not exist
            return null;
        }

        String[] inputNames = nativeCameraSource.getInputNames();
        return new SourceInput(Integer.toString(frontDeviceNumber), inputNames[frontDeviceNumber]);
    }

    @Override
    public Future<SourceInput[]> getInputs() {
        // Resolved synchronously before being returned.
        PromiseBase<SourceInput[]> promise = new Promise<SourceInput[]>();

        String[] inputNames = nativeCameraSource.getInputNames();
        SourceInput[] sourceInputs = new SourceInput[inputNames.length];
        for (int i = 0; i < inputNames.length; i++) {
            // For example, two cameras give ids "0" and "1".
            sourceInputs[i] = new SourceInput(Integer.toString(i), inputNames[i]);
        }

        promise.resolve(sourceInputs);
        return promise;
    }

    @Override
    public String getLabel() {
        return "Android Camera Source";
    }

    /**
     * Gets a value indicating whether the preview is mirrored.
     * @return A value indicating whether the preview is mirrored.
     */
    public boolean getMirrorPreview() {
        return nativeCameraSource.getMirrorPreview();
    }

    /**
     * Gets the camera preview.
     * @return The camera preview.
     */
    public CameraPreview getPreview() {
        return preview;
    }

    /**
     * Sets a value indicating whether the preview is mirrored.
     * @param value A value indicating whether the preview is mirrored.
     */
    public void setMirrorPreview(boolean value) {
        nativeCameraSource.setMirrorPreview(value);
    }

    /**
     * Sets the rotation using the calling activity's current display.
     * @param rotation The current display.
     * @return True if the rotation was set successfully.
     */
    public boolean setRotation(Display rotation) {
        return nativeCameraSource.setRotation(rotation);
    }
}
