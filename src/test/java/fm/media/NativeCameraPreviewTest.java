/*
 * Checks that a NativeCameraSource started before its preview has a surface texture moves the
 * camera onto that texture once it appears, and that the camera is then previewing. A custom
 * Robolectric shadow for android.hardware.Camera records the texture it receives. The test
 * registers one front camera, starts the source, fires the preview view's texture listener by hand
 * and inspects the shadow.
 */
package fm.media;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCameraPreviewTest.ShadowPreviewCamera.class)
public class NativeCameraPreviewTest {

    /** Robolectric's camera, keeping the preview texture it is given. */
    @Implements(Camera.class)
    public static class ShadowPreviewCamera extends ShadowCamera {
        /**
         * The last texture passed to setPreviewTexture; it stays null until the camera gets one.
         */
        SurfaceTexture previewTexture;

        /**
         * Replaces Robolectric's handling of setPreviewTexture so the test can compare the texture
         * by identity.
         */
        @Implementation
        protected void setPreviewTexture(SurfaceTexture texture) {
            previewTexture = texture;
        }
    }

    @Test
    public void legacyCameraStartedBeforeTheTextureMovesToItWhenItAppears() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera ID 0 as front-facing, which matches the input device ID "0" the source
        // event returns.
        ShadowCamera.addCameraInfo(0, front);
        NativeCameraPreview preview = new NativeCameraPreview(RuntimeEnvironment.getApplication(), new NativeCameraPreviewEvent() {
            // Any error the preview logs fails the test, because it is rethrown as an
            // AssertionError.
            public void onErrorMessageLogged(String message, Exception ex) { throw new AssertionError(message, ex); }
            public int getPreviewXPosition() { return 0; }
            public int getPreviewYPosition() { return 0; }
            public int getPreviewWidth() { return 640; }
            public int getPreviewHeight() { return 480; }
            public void processSurfaceSizeUpdated(int surfaceWidth, int surfaceHeight, int imageWidth, int imageHeight) { }
        });
        NativeCameraSource source = new NativeCameraSource(preview, new NativeCameraSourceEvent() {
            public void onErrorMessageLogged(String message) { }
            public void onErrorMessageLogged(String message, Exception ex) { }
            public String getInputDeviceId() { return "0"; }
            public double getTargetFrameRate() { return 30; }
            public int getTargetWidth() { return 640; }
            public int getTargetHeight() { return 480; }
            public void onMedia(byte[] data, int width, int height, int rotate) { }
            public void onSelectedVideoConfig(int width, int height, int frameRate) { }
            public void setInputDeviceId(String value, String label) { }
        });
        // The source is started while no texture exists yet, which is the case under test.
        source.start();

        SurfaceTexture texture = new SurfaceTexture(0);
        // Calls the view's listener directly, as the view itself would once its surface is ready.
        preview.getCameraView().getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 480);
        // Shadow.extract returns the ShadowPreviewCamera registered in the Config annotation for
        // the source's camera.
        ShadowPreviewCamera camera = Shadow.extract(source.getCamera());
        assertSame(texture, camera.previewTexture);
        assertTrue(camera.isPreviewing());
        source.stop();
    }
}
