/*
 * Tests self-capture in the video activity. Setup starts the backend with the capture, the
 * eID-route choice and the waiting-list options, and registers a back camera with id 0 and a front
 * camera with id 1. Native graphics mode gives real bitmap decoding, so the width and pixels of
 * the pictures can be checked. The helper takePhoto presses the shutter and expects the review
 * layout and exactly one file for the step. The helper confirm presses confirm and waits until the
 * backend holds the image. The second test points the API host at a port that cannot be reached,
 * so the first upload fails.
 */
package de.valvidex.sdk.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import de.valvidex.sdk.EntryFlowTest;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_LIVESWITCH;
import de.valvidex.sdk.util.Localization;
import de.valvidex.sdk.util.SdkStrings;
import devicecamera.DeviceCamera;

/**
 * Self-capture in the video activity: front side, back side and selfie are taken on the camera
 * preview, written as JPEG files, confirmed and uploaded one after the other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureUploadTest {
    private StepsBackend server;
    /**
     * Set in start() and used by both helpers, so each test has one activity for all its steps.
     */
    private Activities_VideoLiveStreamActivity_LIVESWITCH activity;

    @Before
    public void start() throws Exception {
        // The self-capture with the choice of the eID route, and the selfie step; the agent step
        // offers the waiting list (isBackSide, SMS step).
        server = new StepsBackend(Map.of("isPreviewing", true, "isLowLight", true, "reroutingEnabled", true, "hasSound", true,
                "isBackSide", true, "currentStepName", "SMS"));
        // Registers one back and one front camera, so that both the document steps and the selfie
        // step can open a camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        activity = server.openActivity();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Presses the shutter; the picture is written and shown with retake and confirm. */
    private File takePhoto(String step) {
        // The shutter is the cameraAnimation view; idling afterwards lets the capture and the file
        // write finish.
        activity.findViewById(ViewIds.cameraAnimation).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.agentLayout5).getVisibility());
        // Files are matched by the IDnow prefix plus the step name in the cache folder; even after
        // a retake, exactly one file per step is expected.
        File[] files = new File(activity.getCacheDir(), "IDnow").listFiles((dir, name) -> name.startsWith("IDnow" + step));
        assertEquals(1, files.length);
        return files[0];
    }

    private void confirm(String step) {
        activity.findViewById(ViewIds.confirmCaptureButton).performClick();
        // The upload runs in the background, so the test polls until the backend has the image
        // stored for the token and the step.
        EntryFlowTest.await(() -> server.steps().image(StepsBackend.TOKEN, step) != null);
        // Runs the UI work that follows the upload, such as moving on to the next step.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void frontBackAndSelfieAreTakenConfirmedAndUploaded() {
        takePhoto("idfrontside");
        activity.findViewById(ViewIds.retakeLayout).performClick();
        // A retake goes back from the review to the capture layout, agentLayout6.
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.agentLayout6).getVisibility());
        File front = takePhoto("idfrontside");
        Bitmap picture = BitmapFactory.decodeFile(front.getPath());
        // The decoded picture must have the full DeviceCamera frame width.
        assertEquals(DeviceCamera.WIDTH, picture.getWidth());
        confirm("idfrontside");
        // The back side is not uploaded at this point, so the uploads happen one after the other,
        // each after its own confirm.
        assertNull(server.steps().image(StepsBackend.TOKEN, "idbackside"));

        // The front side leads to the choice of the eID route; the video route goes on.
        EntryFlowTest.await(() -> StepsBackend.shownDialog() != null);
        // The eID-route sheet; tapping its cancel hint keeps the user on the video route.
        Dialog sheet = StepsBackend.shownDialog();
        sheet.findViewById(ViewIds.cancelHintText).performClick();
        takePhoto("idbackside");
        confirm("idbackside");
        takePhoto("face");
        confirm("face");

        // The selfie comes from the front camera: the face in the middle of the frame.
        byte[] selfie = server.steps().image(StepsBackend.TOKEN, "face");
        // The centre pixel of the uploaded selfie, decoded at the frame size.
        int middle = BitmapFactory.decodeByteArray(selfie, 0, selfie.length).getPixel(DeviceCamera.WIDTH / 2, DeviceCamera.HEIGHT / 2);
        // The centre must be clearly reddish, more than 40 above blue, which the test takes as the
        // face seen by the front camera.
        assertTrue(Color.red(middle) - Color.blue(middle) > 40);
        // On to the agent.
        assertEquals(SdkStrings.getMessageOrDefault(activity, "js.mobile.videoidentplus.take.agent.title", SdkStrings.takeAgentTitle),
                ((TextView) activity.findViewById(ViewIds.agentNameText4)).getText().toString());
        // The waiting list's Confirm shows its success.
        activity.findViewById(ViewIds.confirmButton).performClick();
        // Confirm on the waiting list must bring up its success layout.
        assertTrue(activity.findViewById(ViewIds.waitingListSuccessLayout).isShown());
    }

    @Test
    public void failedUploadShowsTheRetryWhichUploadsThePictureAgain() {
        File front = takePhoto("idfrontside");
        // Port 1 on the loopback address refuses connections, so this upload fails.
        System.setProperty("valvidex.api.host", "http://127.0.0.1:1/");
        activity.findViewById(ViewIds.confirmCaptureButton).performClick();
        TextView title = activity.findViewById(ViewIds.codeLabelId);
        String wrong = Localization.getMessageOrDefault(activity, "js.mobile.videoidentplus.somehting.wrong.title", Localization.somethingWrongTitle);
        // The failure shows up as the something-went-wrong title in codeLabelId, which appears
        // asynchronously.
        EntryFlowTest.await(() -> wrong.equals(title.getText().toString()));
        // Nothing is stored after the failed upload.
        assertNull(server.steps().image(StepsBackend.TOKEN, "idfrontside"));

        // The host is set back before the retry, or the second upload would fail as well.
        System.setProperty("valvidex.api.host", server.backend.baseUrl());
        // The retry goes back to the review of the same picture without a new shot, then confirm
        // uploads it again.
        activity.findViewById(ViewIds.nextButton2Id).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.constraintContainer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.agentLayout5).getVisibility());
        confirm("idfrontside");
        // The file from the first shot still exists after the failed upload and is the one
        // uploaded again.
        assertTrue(front.exists());
        assertNotNull(server.steps().image(StepsBackend.TOKEN, "idfrontside"));
    }
}
