package fm.liveswitch.android;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;
import android.view.Display;

import fm.liveswitch.CameraSourceBase;
import fm.liveswitch.DataBuffer;
import fm.liveswitch.DataBufferPool;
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
import fm.media.NativeCamera2Source;
import fm.media.NativeCamera2SourceEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Android  camera source to capture video from device camera
 */
public class Camera2Source extends CameraSourceBase {

	private final CameraPreview preview;
	private final NativeCamera2Source nativeCamera2Source;
	Camera2SourceListener camera2EventListener;
	/**
	 * Inside the listener, an unqualified getTargetFrameRate() would resolve to the listener's own
	 * method and recurse. The listener calls through me to reach this source.
	 */
	private final Camera2Source me = this;

	/**
	 * Inputs are tried in this order: the explicitly set input, then front, back and external. The
	 * result is null only when none of them exists.
	 */
	private SourceInput getSourceInput() {
		SourceInput input = getInput();
		if(input == null) {
			input = getFrontInput();
		} if(input == null) {
			input = getBackInput();
		} if(input == null) {
			input = getExternalInput();
		}
		return input;
	}

	/**
	 * Creates a video source that captures video from a specified camera.
	 *
	 * @param preview The Android camera preview used to display the camera output.
	 * @param format  A config describing the video to capture.
	 */
	public Camera2Source(CameraPreview preview, VideoConfig format) {
		super(VideoFormat.getI420(), format);

			// A preview is required, because the native source is built from its native preview.
			if (preview == null)
				throw new RuntimeException("Preview cannot be null.");

			this.preview = preview;

			NativeCamera2SourceEvent listener = new NativeCamera2SourceEvent() {
				@Override
				public void onInfoMessageLogged(String header) {
					Log.info(header);
				}

				@Override
				public void onErrorMessageLogged(String header) {
					Log.error(header);
				}

				@Override
				public void onErrorMessageLogged(String header, Exception ex) {
					Log.error(header, ex);
				}

				@Override
				public void onDebugMessageLogged(String header, Exception ex) {
					Log.debug(header, ex);
				}

				@Override
				public void onCameraCaptureSession(CameraCaptureSession session) {
					if(camera2EventListener != null) {
						camera2EventListener.onCameraCaptureSession(session);
					}
				}

				@Override
				public void onCameraRequestBuilder(CaptureRequest.Builder builder) {
					if(camera2EventListener != null) {
						camera2EventListener.onCameraRequestBuilder(builder);
					}
				}

				@Override
				public NativeCamera2Source.NativeImageBuffer getBuffer(int yBufferLength, int uBufferLength, int vBufferLength) {
					// One pooled buffer holds the Y, U and V planes back to back. For example,
					// plane lengths of 307200, 76800 and 76800 take a 460800-byte buffer.
					DataBuffer yuvDataBuffer = DataBufferPool.getInstance().take(yBufferLength + uBufferLength + vBufferLength);

					return new NativeCamera2Source.NativeImageBuffer(yuvDataBuffer.getData(), yBufferLength, uBufferLength, vBufferLength, yuvDataBuffer.getIndex(), new NativeCamera2Source.NativeImageBufferEventListener() {
						@Override
						public void freeBuffer() {
							// Returns the pooled buffer to the pool. The native side decides when
							// this is called.
							yuvDataBuffer.free();
						}

						@Override
						public Object getYuvDataBuffer() {
							return yuvDataBuffer;
						}
					});
				}

				@Override
				public void raiseImageBuffer(NativeCamera2Source.NativeImageBuffer image) {
					// The frame wraps the same pooled buffer that getBuffer took. Per-plane row
					// strides are passed separately from the width.
					VideoBuffer frame = new VideoBuffer(image.getImageWidth(), image.getImageHeight(), (DataBuffer)image.getYuvDataBuffer(), VideoFormat.getI420());
					frame.setStrides(new int[]{image.getYRowStride(), image.getURowStride(), image.getVRowStride()});
					frame.setOrientation(image.getBufferOrientation());
					raiseFrame(new VideoFrame(frame));
				}

				@Override
				public double getTargetFrameRate() {
					return me.getTargetFrameRate();
				}

				@Override
				public int getTargetWidth() {
					return me.getTargetOutputWidth();
				}

				@Override
				public int getTargetHeight() {
					return me.getTargetOutputHeight();
				}

				@Override
				public String getInputDeviceId() throws Exception {
					// With no camera available this throws to the native caller instead of
					// returning null.
					SourceInput input = getSourceInput();
					if(input == null) {
						throw new Exception("Device has no available cameras.");
					}
					return input.getId();
				}
			};

		nativeCamera2Source = new NativeCamera2Source(preview.getNativeCameraPreview(), listener);
	}

	private SourceInput sourceInputFromCameraInfo(String cameraId) {
		String cameraName = nativeCamera2Source.getCameraName(cameraId);
		return new SourceInput(cameraId, cameraName);
	}

	@Override
	protected Future<Object> doStart() {
		final Promise<Object> promise = new Promise<Object>();

		// Start runs on a dispatched thread, so doStart returns before the native start completes.
		// A native exception rejects the promise instead of propagating.
		ManagedThread.dispatch(() -> {
			try {
				me.nativeCamera2Source.start();
				promise.resolve(null);
			} catch (Exception ex) {
				promise.reject(ex);
			}
		});

		return promise;
	}

	@Override
	protected Future<Object> doStop() {
		final Promise<Object> promise = new Promise<Object>();

		// Stop runs on a dispatched thread, so doStop returns before the native stop completes. A
		// native exception rejects the promise instead of propagating.
		ManagedThread.dispatch(() -> {
			try {
				me.nativeCamera2Source.stop();
				promise.resolve(null);
			} catch (Exception ex) {
				promise.reject(ex);
			}
		});

		return promise;
	}

	/**
	 * Back facing camera.
	 * @return A source input for the back camera, or null if none exists.
	 */
	public SourceInput getBackInput() {
		String id = this.nativeCamera2Source.getBackInputId();
		// An empty id means there is no such camera, so this returns null.
		if (!id.isEmpty()) {
			return this.sourceInputFromCameraInfo(id);
		}
		return null;
	}

	/**
	 * Get the current camera device.
	 * @return The camera device
	 */
	public CameraDevice getCamera() {
		return nativeCamera2Source.getCamera();
	}

	/**
	 * Get the current camera id.
	 * @return A current camera id
	 */
	public String getCameraId() {
		return nativeCamera2Source.getCameraId();
	}

	/**
	 * External facing camera.
	 * @return A source input for the external camera, or null if none exists.
	 */
	public SourceInput getExternalInput() {
		String id = this.nativeCamera2Source.getExternalInputId();
		if (!id.isEmpty()) {
			return this.sourceInputFromCameraInfo(id);
		}
		return null;
	}

	/**
	 * Front facing camera.
	 * @return A source input for the front camera, or null if none exists.
	 */
	public SourceInput getFrontInput() {
		String id = this.nativeCamera2Source.getFrontInputId();
		if (!id.isEmpty()) {
			return this.sourceInputFromCameraInfo(id);
		}
		return null;
	}

	/**
	 * Get the available image sizes
	 * @return A array of image sizes
	 */
	public Size[] getImageSizes(){
		return nativeCamera2Source.getImageSizes();
	}

	@Override
	public Future<SourceInput[]> getInputs() {
		// The promise is resolved before it is returned. With no cameras it resolves to an empty
		// array.
		PromiseBase<SourceInput[]> promise = (PromiseBase<SourceInput[]>)new Promise<SourceInput[]>();
		List<SourceInput> sourceInputList = new ArrayList<>();
		String[] cameraIds = nativeCamera2Source.getCameraIds();
		for (String id : cameraIds) {
			sourceInputList.add(sourceInputFromCameraInfo(id));
		}
		promise.resolve(sourceInputList.toArray(new SourceInput[0]));
		return promise;
	}

	@Override
	public String getLabel() {
		return "Android Camera2 Source";
	}

	/**
	 * Get if mirroring the preview output
	 * @return A boolean indicating if output is mirrored
	 */
	public boolean getMirrorPreview(){
		return nativeCamera2Source.getMirrorPreview();
	}

	/**
	 * Get the current preview video feed instance.
	 *
	 * @return a reference to the camera preview used to display the camera feed.
	 */
	public CameraPreview getPreview(){
		return preview;
	}

	/**
	 * Get selected image size
	 * @return The selected image size
	 */
	public Size getSelectedSize(){
		return nativeCamera2Source.getSelectedSize();
	}

	/**
	 * Get the available video sizes
	 * @return A array of video sizes
	 */
	public Size[] getVideoSizes(){
		return nativeCamera2Source.getVideoSizes();
	}

	/**
	 * Set the listener for the camera calling back when the capture session and capture request builders are created
	 * @param listener The listener that will be called back for the capture session and capture request builders
	 */
	public void setListener(Camera2SourceListener listener) {
		this.camera2EventListener = listener;
	}

	/**
	 * Enable or disable mirror mode for the preview output.
	 * @param mirrorPreview A boolean used to enable or disable mirror mode
	 */
	public void setMirrorPreview(boolean mirrorPreview){
		nativeCamera2Source.setMirrorPreview(mirrorPreview);
	}

	/**
	 * Set the surface preview destination.
	 * @param texture Preview surface texture
	 */
	public void setPreviewTexture(SurfaceTexture texture){
		nativeCamera2Source.setPreviewTexture(texture);
	}

	/**
	 * Sets the rotation of the liveswitch preview surface.
	 *
	 * @param display Associated display for the application UI
	 */
	public boolean setRotation(Display display) {
		return nativeCamera2Source.setRotation(display);
	}

	/**
	 * Starts camera session
	 */
	public void startCaptureSession(){
		// The config is updated from the selected size and frame rate (1000 ms / frame duration)
		// before the session starts, so emitted frames match the config.
		setConfig(new VideoConfig(nativeCamera2Source.getSelectedSize().getWidth(), nativeCamera2Source.getSelectedSize().getHeight(),1000.0 / nativeCamera2Source.getDesiredFrameDuration()));
		nativeCamera2Source.startCaptureSession();
	}

	/**
	 * Transforms the preview image for the given surface size.
	 *
	 * @param textureWidth The width of the surface used for preview
	 * @param textureHeight The height of the surface used for preview
	 */
	public void transformImage(int textureWidth, int textureHeight) {
		nativeCamera2Source.transformImage(textureWidth,textureHeight);
	}
}
