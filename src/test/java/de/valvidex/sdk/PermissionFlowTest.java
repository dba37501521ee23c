package de.valvidex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import de.valvidex.StartActivity;
import de.valvidex.sdk.util.ErrorCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import permission.flow.PermissionFlow;

@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {

    @Test
    public void asksForEachPermissionAndEndsWithResult3WhenOneIsDenied() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).create();
        StartActivity activity = controller.get();
        IDnowSDK.getInstance().initialize(activity, "");
        PermissionFlow flow = new PermissionFlow(activity);
        flow.registerLauncher();
        controller.start().resume();

        boolean[] succeeded = {false};
        flow.request(() -> {
            succeeded[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        answer(activity, Manifest.permission.CAMERA, true);
        answer(activity, Manifest.permission.RECORD_AUDIO, true);
        answer(activity, Manifest.permission.BLUETOOTH_CONNECT, false);
        assertFalse(succeeded[0]);

        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(denied != rationale && denied.isShowing());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(3, shadow.getResultCode());
        assertEquals("The identification was cancelled.", shadow.getResultIntent().getStringExtra("resultDataError"));
        assertEquals(null, shadow.getResultIntent().getSerializableExtra("resultErrorCode"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedCameraCarriesItsErrorCode() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).create();
        StartActivity activity = controller.get();
        IDnowSDK.getInstance().initialize(activity, "");
        PermissionFlow flow = new PermissionFlow(activity);
        flow.registerLauncher();
        controller.start().resume();

        flow.request(() -> kotlin.Unit.INSTANCE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(activity, Manifest.permission.CAMERA, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ErrorCodes.IDnowErrorCameraAccessNotGranted,
                shadowOf(activity).getResultIntent().getSerializableExtra("resultErrorCode"));
    }

    @Test
    public void grantedPermissionsRunTheCallbackAtOnce() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).create();
        StartActivity activity = controller.get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        PermissionFlow flow = new PermissionFlow(activity);
        flow.registerLauncher();
        controller.start().resume();

        boolean[] succeeded = {false};
        flow.request(() -> {
            succeeded[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(succeeded[0]);
    }

    /** The system prompt for [permission] is up; the user answers it. */
    private static void answer(StartActivity activity, String permission, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        // The system's own delivery ends the pending request before the result reaches the activity.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, new String[]{permission},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }
}
