package fm.liveswitch.android;

import android.content.Context;
import android.view.View;

import fm.liveswitch.LayoutFrame;
import fm.liveswitch.LayoutScale;
import fm.liveswitch.Log;
import fm.media.NativeCameraPreview;
import fm.media.NativeCameraPreviewEvent;

/**
 * Defines an Android camera preview.
 * <p>An implementation of a camera preview, maintaining an up-to-date frame.</p>
 */
public class CameraPreview {

    /**
     * Lets the anonymous listener reach the preview's fields.
     */
    private final CameraPreview me = this;

	private LayoutScale _scale;
	private LayoutFrame _scaledFrame;
	private final NativeCameraPreview nativeCameraPreview;

	/**
	 * Creates a camera preview.
	 *
	 * @param context The application's run-time context.
	 * @param scale   The scale.
	 */
	public CameraPreview(Context context, LayoutScale scale) {
		// The scale is stored before the context is checked. A null context still throws.
		_scale = scale;

		if (context == null)
			throw new RuntimeException("Context cannot be null.");

		NativeCameraPreviewEvent listener = new NativeCameraPreviewEvent() {
			@Override
			public void onErrorMessageLogged(String header, Exception ex) {
				Log.error(header, ex);
			}

			@Override
			public int getPreviewXPosition() {
				// All four getters dereference _scaledFrame. It stays null until
				// processSurfaceSizeUpdated has run once, and a call before then throws
				// NullPointerException.
				return me._scaledFrame.getX();
			}
			@Override
			public int getPreviewYPosition() {
				return me._scaledFrame.getY();
			}
			@Override
			public int getPreviewWidth() {
				return me._scaledFrame.getWidth();
			}
			@Override
			public int getPreviewHeight() {
				return me._scaledFrame.getHeight();
			}
			@Override
			public void processSurfaceSizeUpdated(int surfaceWidth, int surfaceHeight, int imageWidth, int imageHeight) {
				// The frame is recomputed with the current scale only here, when the surface size
				// is updated.
				me._scaledFrame = LayoutFrame.getScaledFrame(_scale, surfaceWidth, surfaceHeight, imageWidth, imageHeight);
			}
		};

		nativeCameraPreview = new NativeCameraPreview(context, listener);
	}

	/**
	 * Adjusts the ScaleX and ScaleY of the Android texture
	 */
	public void adjustTextureScale(float rotation) {
		nativeCameraPreview.adjustTextureScale(rotation);
	}

	/**
	 * Gets the application's run-time context.
	 *
	 * @return The run-time context.
	 */
	public Context getContext() {
		return nativeCameraPreview.getContext();
	}

	/**
	 * Gets a value indicating whether the camera feed is temporarily stopped.
	 *
	 * @return True if the camera feed is stopped; false otherwise.
	 */
	public boolean getMuted() {
		return nativeCameraPreview.getMuted();
	}

	public NativeCameraPreview getNativeCameraPreview() {
		return nativeCameraPreview;
	}

	/**
	 * Gets the view that displays the camera feed.
	 *
	 * @return The camera feed view.
	 */
	public View getView() {
		return nativeCameraPreview.getView();
	}

	/**
	 * Gets the view scale.
	 *
	 * @return The scale of the camera feed view.
	 */
	public LayoutScale getViewScale() {
		return _scale;
	}

	/**
	 * Sets a value indicating whether the camera preview is temporarily stopped.
	 *
	 * @param value True if the camera preview is stopped; false otherwise.
	 */
	public void setMuted(boolean value) {
		nativeCameraPreview.setMuted(value);
	}

	/**
	 * Sets the scale of the camera preview view.
	 *
	 * @param value The scale to set.
	 */
	public void setViewScale(LayoutScale value) {
		// The new scale takes effect at the next surface size update, not immediately.
		_scale = value;
	}
}
