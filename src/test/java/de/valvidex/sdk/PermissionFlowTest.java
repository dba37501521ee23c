/*
 * Robolectric tests of the live-stream video screen while it asks the user for permissions, each
 * test with a fresh StepsBackend that is started before it and stopped after it. In one test the
 * backend reports that an agent took the call while the prompts are open, and the test checks that
 * no event connection is opened before the prompts are answered in order and the call is joined.
 * The other test refuses the camera, confirms the dialog that follows and checks the result the
 * entry screen receives.
 */
package de.valvidex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_LIVESWITCH;
import de.valvidex.sdk.Activities.entry.Activities_EntryActivity;
import de.valvidex.sdk.steps.StepsBackend;
import de.valvidex.sdk.util.ErrorCodes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The video screen asks for the camera, the microphone and Bluetooth before the identification goes on. */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {
    private StepsBackend server;

    @Before
    public void start() throws Exception {
        // Each test gets its own backend; stop() releases it after the test, even when the test
        // fails.
        server = new StepsBackend();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theCallStartsOnceEachPermissionIsAllowedAtItsPrompt() {
        // Returns the activity while its permission prompts are still open.
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = server.openAsking();
        // An agent who takes the call while the user is still asked waits for the answers.
        server.backend.setStatus(StepsBackend.TOKEN, "REQUESTED_CHAT");
        // Advances the main looper by ten seconds so that any delayed tasks scheduled during the
        // prompts run.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // The deadline is fixed before the lambda is built, so the wait below always lasts two
        // seconds of real time, whatever the looper does.
        long polled = System.currentTimeMillis() + 2000;
        EntryFlowTest.await(() -> System.currentTimeMillis() > polled);
        // Zero connections for the token shows that the screen did not start listening for backend
        // events while the prompts were open.
        assertEquals(0, server.backend.eventConnections(StepsBackend.TOKEN));
        // The list gives the order of the prompts: camera, then microphone, then Bluetooth
        // connect; null names no permission to refuse, while the other test passes CAMERA here.
        assertEquals(List.of(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT),
                server.answerPermissions(activity, null));
        server.joinCall();
    }

    @Test
    public void deniedCameraEndsTheIdentificationWithItsErrorCode() {
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = server.openAsking();
        // Refusing the camera leads to an alert dialog, whose positive button is pressed next.
        server.answerPermissions(activity, Manifest.permission.CAMERA);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, after which the activity must be finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // What the start screen receives for its request.
        Activities_EntryActivity entry = server.returnToEntry(activity);
        // The entry screen expects result code 3 together with the camera error code under the
        // extra resultErrorCode.
        assertEquals(3, shadowOf(entry).getResultCode());
        assertEquals(ErrorCodes.IDnowErrorCameraAccessNotGranted, shadowOf(entry).getResultIntent().getSerializableExtra("resultErrorCode"));
    }
}
