/*
 * Ties the TextureView's lifecycle to whichever camera source is attached. A Camera2 source is
 * attached when the texture becomes available, or immediately in setCamera if the texture already
 * exists. A legacy source is attached only from the texture callback, which restarts its preview
 * on the real texture. Container size changes and rotation changes recompute the preview frame
 * through the event, which decides the preview's size and position.
 */
package fm.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * The camera preview: a FrameLayout holding a TextureView. The attached camera source gets the
 * texture once it is available and starts its capture session on it.
 */
public class NativeCameraPreview {
    private final Context context;
    private final NativeCameraPreviewEvent delegate;
    private final FrameLayout container;
    private final TextureView cameraView;
    private NativeCamera2Source camera2;
    private NativeCameraSource camera;
    private int cameraRotation;
    private boolean muted;

    public NativeCameraPreview(Context context, NativeCameraPreviewEvent delegate) {
        this.context = context;
        this.delegate = delegate;
        container = new FrameLayout(context);
        cameraView = new TextureView(context);
        container.addView(cameraView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Only real size changes trigger a recompute. Posting defers the work until the current
        // layout pass is done, so the container's new width and height are read.
        container.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l != or - ol || b - t != ob - ot) {
                v.post(this::updateSurfaceSize);
            }
        });
        cameraView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                attach(surface, width, height);
            }

            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Copying the field to a local means the null check and the call see the same
                // source, even if setCamera replaces it in between.
                NativeCamera2Source source = camera2;
                if (source != null) {
                    source.transformImage(width, height);
                }
            }

            // Returning true tells the TextureView to release the SurfaceTexture itself after this
            // callback.
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * Attaches each kind of source to the texture independently. A failure on the Camera2 path is
     * logged, and the legacy path still runs afterwards.
     */
    private void attach(SurfaceTexture surface, int width, int height) {
        NativeCamera2Source source = camera2;
        if (source != null && surface != null) {
            try {
                // The texture is set before the session starts because the session runs on it. The
                // transform then fits the image to the current view size.
                source.setPreviewTexture(surface);
                source.startCaptureSession();
                source.transformImage(width, height);
            } catch (RuntimeException ex) {
                delegate.onErrorMessageLogged("Could not start the camera preview.", ex);
            }
        }
        // A legacy camera started before the texture was there previews on a throwaway texture;
        // the preview texture may change only while the preview is stopped.
        NativeCameraSource legacy = camera;
        Camera legacyCamera = legacy != null ? legacy.getCamera() : null;
        if (legacyCamera != null && surface != null) {
            try {
                legacyCamera.stopPreview();
                legacyCamera.setPreviewTexture(surface);
                legacyCamera.startPreview();
            } catch (IOException | RuntimeException ex) {
                delegate.onErrorMessageLogged("Could not start the camera preview.", ex);
            }
        }
    }

    public Context getContext() { return context; }
    public View getView() { return container; }
    public TextureView getCameraView() { return cameraView; }

    /**
     * Attaching here covers a texture that already exists; otherwise onSurfaceTextureAvailable
     * attaches later. Passing null only detaches the source.
     */
    public void setCamera(NativeCamera2Source source) {
        camera2 = source;
        if (source != null && cameraView.isAvailable()) {
            attach(cameraView.getSurfaceTexture(), cameraView.getWidth(), cameraView.getHeight());
        }
    }

    /**
     * Only stores the legacy source. NativeCameraSource.start points the camera at the current
     * texture itself, and a texture that appears later is taken up in onSurfaceTextureAvailable.
     */
    public void setCamera(NativeCameraSource source) {
        camera = source;
    }

    public int getCameraRotation() { return cameraRotation; }

    /**
     * Rotation decides whether the image dimensions swap for layout, so the preview frame is
     * recomputed at once.
     */
    public void setCameraRotation(int degrees) {
        cameraRotation = degrees;
        updateSurfaceSize();
    }

    /**
     * Scaling is about the view's pivot, which is its center unless set otherwise.
     */
    public void adjustTextureScale(float scale) {
        cameraView.setScaleX(scale);
        cameraView.setScaleY(scale);
    }

    public boolean getMuted() { return muted; }

    /**
     * INVISIBLE rather than GONE keeps the view's space, so unmuting does not reflow the
     * container.
     */
    public void setMuted(boolean value) {
        muted = value;
        cameraView.setVisibility(value ? View.INVISIBLE : View.VISIBLE);
    }

    /** Tells the event the surface and image sizes, then lays the view out where it says. */
    public void updateSurfaceSize() {
        // The image size stays 0x0 when there is no Camera2 source or no selected size yet, and
        // the event receives those zeros.
        int imageWidth = 0;
        int imageHeight = 0;
        NativeCamera2Source source = camera2;
        if (source != null && source.getSelectedSize() != null) {
            Size size = source.getSelectedSize();
            // At 90 or 270 degrees the image is shown sideways, so width and height trade places:
            // 1280x720 becomes 720x1280.
            boolean swap = cameraRotation == 90 || cameraRotation == 270;
            imageWidth = swap ? size.getHeight() : size.getWidth();
            imageHeight = swap ? size.getWidth() : size.getHeight();
        }
        // The event computes the preview geometry from these four values. Its getters are read
        // right after this call, so they must already reflect it.
        delegate.processSurfaceSizeUpdated(container.getWidth(), container.getHeight(), imageWidth, imageHeight);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(delegate.getPreviewWidth(), delegate.getPreviewHeight());
        params.leftMargin = delegate.getPreviewXPosition();
        params.topMargin = delegate.getPreviewYPosition();
        cameraView.setLayoutParams(params);
    }
}
