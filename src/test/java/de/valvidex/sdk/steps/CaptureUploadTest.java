package de.valvidex.sdk.steps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import androidx.camera.core.ImageProxy;
import androidx.camera.view.PreviewView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import base.CameraPreviewController;
import callbacks.UploadCallback;
import camera.CameraManager2;
import capture.CameraCallbacks;
import de.valvidex.sdk.util.CaptureTypes.CaptureStep;
import image.ImageCompressor;

/** The camera takes the front side, the JPEG is written and uploaded; the backend stores each step. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureUploadTest {
    private StepsBackend server;
    private final List<String> events = new ArrayList<>();

    private final UploadCallback listener = new UploadCallback() {
        @Override public void onFailure(boolean retry) { events.add("failure " + retry); }
        @Override public void onStepCompleted(CaptureStep step) { events.add("completed " + step); }
        @Override public void onDismissDialog() { }
        @Override public void onFrontSideUploaded() { events.add("front"); }
        @Override public void onRetry() { }
        @Override public void onShowOptions() { }
    };

    @Before
    public void start() throws Exception {
        server = new StepsBackend();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void capturesAreStoredStepByStepAndAnEmptyImageFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraManager2 camera = new CameraManager2(activity, activity, new PreviewView(activity));
        camera.startPreview();
        File file = new File(activity.getFilesDir(), "front.jpeg");
        camera.takePicture(new CameraCallbacks.ImageCaptureCallback() {
            @Override
            public void onImageCaptured(ImageProxy image) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    image.toBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            }
        });
        byte[] front = ImageCompressor.Companion.compress(file.getPath(), 90);
        assertEquals(640, BitmapFactory.decodeByteArray(front, 0, front.length).getWidth());

        CameraPreviewController identService = new CameraPreviewController(RuntimeEnvironment.getApplication());
        byte[] back = {(byte) 0xFF, (byte) 0xD8, 4, 5};
        identService.startCapture(null, null, front, CaptureStep.idfrontside, listener);
        StepsBackend.await(() -> events.size() == 1);
        identService.uploadCapture(null, null, back, CaptureStep.idbackside, listener);
        StepsBackend.await(() -> events.size() == 2);
        identService.uploadCapture(null, null, new byte[0], CaptureStep.face, listener);
        StepsBackend.await(() -> events.size() == 3);

        assertEquals(List.of("front", "completed idbackside", "failure true"), events);
        assertArrayEquals(front, server.steps().image(StepsBackend.TOKEN, "idfrontside"));
        assertArrayEquals(back, server.steps().image(StepsBackend.TOKEN, "idbackside"));
        assertEquals(null, server.steps().image(StepsBackend.TOKEN, "face"));
    }
}
