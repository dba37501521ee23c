package de.valvidex.sdk.steps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import base.CameraPreviewController;
import callbacks.UploadCallback;
import de.valvidex.sdk.util.CaptureTypes.CaptureStep;

/** Uploads of the captured front side, back side and face; the backend stores each. */
@RunWith(RobolectricTestRunner.class)
public class CaptureUploadTest {
    private StepsBackend server;
    private final List<String> events = new ArrayList<>();

    private final UploadCallback listener = new UploadCallback() {
        @Override public void onFailure(boolean fromInteraction) { events.add("failure"); }
        @Override public void onStepCompleted(CaptureStep step) { events.add("completed " + step); }
        @Override public void onDismissDialog() { }
        @Override public void onFrontSideUploaded() { events.add("front"); }
        @Override public void onRetry() { }
        @Override public void onShowOptions() { }
    };

    @Before
    public void start() throws Exception {
        server = new StepsBackend();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void capturesAreStoredStepByStepAndAnEmptyImageFails() {
        CameraPreviewController identService = new CameraPreviewController(RuntimeEnvironment.getApplication());
        byte[] front = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        byte[] back = {(byte) 0xFF, (byte) 0xD8, 4, 5};
        identService.startCapture(null, null, front, CaptureStep.idfrontside, listener);
        StepsBackend.await(() -> events.size() == 1);
        identService.uploadCapture(null, null, back, CaptureStep.idbackside, listener);
        StepsBackend.await(() -> events.size() == 2);
        identService.uploadCapture(null, null, new byte[0], CaptureStep.face, listener);
        StepsBackend.await(() -> events.size() == 3);

        assertEquals(List.of("front", "completed idbackside", "failure"), events);
        assertArrayEquals(front, server.steps().image(StepsBackend.TOKEN, "idfrontside"));
        assertArrayEquals(back, server.steps().image(StepsBackend.TOKEN, "idbackside"));
        assertEquals(null, server.steps().image(StepsBackend.TOKEN, "face"));
    }
}
