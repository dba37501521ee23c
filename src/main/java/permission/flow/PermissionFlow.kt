/*
 * Drives the runtime-permission request for camera, microphone and, from Android 12, Bluetooth
 * connect, and runs a caller's success callback once all of them are granted. request shows a
 * rationale dialog whose button either queues the missing permissions and asks for them one at a
 * time through the registered launcher, or opens the app's system settings page, after which
 * onResume checks again. Each launcher result returns to onPermissionResult, which either moves on
 * to the next queued permission or records a denial status in the shared store. After a denial it
 * shows a dialog that ends the activity with an error result. registerLauncher has to run before
 * anything is launched, because the launcher field is lateinit.
 */
package permission.flow

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import de.valvidex.sdk.IDnowSDK
import de.valvidex.sdk.util.ActivityNavigator
import de.valvidex.sdk.util.ErrorCodes
import de.valvidex.sdk.util.PermissionsStatusStore
import de.valvidex.sdk.util.SdkStrings
import de.valvidex.sdk.util.ViewUtils
import androidx.appcompat.app.AppCompatActivity

class PermissionFlow(private val activity: AppCompatActivity) {

    /**
     * Lazy, so the store is built only when a denial status is first read or written.
     */
    private val permissionState by lazy { createPermissionState(this) }
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>
    /**
     * FIFO queue that requestNext pops from the front, so permissions are asked in
     * requiredPermissions order.
     */
    private val pendingPermissions = ArrayDeque<String>()

    /**
     * The permission whose launcher request is still outstanding; onPermissionResult uses it to
     * check rationale and to pick the error code.
     */
    private var currentPermission: String? = null
    private var onSuccessCallback: (() -> Unit)? = null
    /**
     * Only openAppSettings sets this, so onResume reacts just to a return from settings and not to
     * every resume.
     */
    private var returnedFromSettings = false

    // ---------------------------------------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------------------------------------

    fun hasAllPermissions(): Boolean = missingPermissions().isEmpty()

    /**
     * The activity-result library requires registration before the activity is started; if request
     * runs without this call, requestNext fails on the uninitialised lateinit launcher.
     */
    fun registerLauncher() {
        requestPermissionLauncher = activity.registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            ::dispatchPermissionResult
        )
    }

    /**
     * Example: the user enables camera but not microphone in settings; the check fails and the
     * denied dialog reports RECORD_AUDIO.
     */
    fun onResume() {
        if (!returnedFromSettings) return

        returnedFromSettings = false
        if (hasAllPermissions()) {
            clearPending()
        } else {
            // The list is non-empty here, since hasAllPermissions just returned false.
            showDeniedDialog(missingPermissions().first())
        }
    }

    /**
     * Replaces any earlier callback; when nothing is missing, it runs at once through clearPending
     * and no dialog appears.
     */
    fun request(onSuccess: () -> Unit) {
        onSuccessCallback = onSuccess

        val missing = missingPermissions()
        if (missing.isEmpty()) {
            clearPending()
            return
        }

        showRationaleDialog(missing)
    }

    // ---------------------------------------------------------------------------------------------
    // Action CallBacks
    // ---------------------------------------------------------------------------------------------

    private fun createPermissionState(manager: PermissionFlow): PermissionsStatusStore {
        return PermissionsStatusStore(manager.activity)
    }

    private fun dispatchPermissionResult(isGranted: Boolean) {
        onPermissionResult(isGranted)
    }

    /**
     * d and id are ignored; this only adapts the dialog click signature to a plain callback.
     */
    private fun invokeCallback(callback: () -> Unit, d: DialogInterface, id: Int) {
        callback()
    }

    /**
     * Result code 3 goes both to the SDK singleton and to the activity before it finishes; the
     * error-code extra is added only for camera or microphone.
     */
    private fun finishWithError(deniedPermission: String?, dialog: DialogInterface, id: Int) {
        val resultIntent = Intent()
        resultIntent.putExtra(
            "resultDataError",
            IDnowSDK.getInstance().appContext.getString(IDnowSDK.MESSAGE_USER_CANCELED),
        )
        resultIntent.putExtra("resultDataTransactionToken", IDnowSDK.getTransactionToken())
        deniedPermission.toErrorCode()?.let { resultIntent.putExtra("resultErrorCode", it) }
        IDnowSDK.getInstance().deliverResult(3, resultIntent)
        ActivityNavigator.navigateBack(
            activity.applicationContext,
        )

        activity.setResult(3, resultIntent)
        activity.finish()
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers & SDK
    // ---------------------------------------------------------------------------------------------

    private fun String?.toErrorCode(): ErrorCodes? = when (this) {
        Manifest.permission.CAMERA -> ErrorCodes.IDnowErrorCameraAccessNotGranted
        Manifest.permission.RECORD_AUDIO -> ErrorCodes.IDnowErrorMicrophoneAccessNotGranted
        else -> null
    }

    /**
     * A grant advances the queue, while a denial stops the whole run and the remaining permissions
     * are never asked.
     */
    private fun onPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            requestNext()
            return
        }

        // A null current permission counts as no rationale and so leads to DENIED_PERMANENTLY.
        val shouldShow = currentPermission?.let { activity.shouldShowRequestPermissionRationale(it) } ?: false

        // A denial without rationale, or a second denial, means the system will no longer ask
        val nextStatus = permissionState.getPermissionsStatus().let { current ->
            when {
                // Example: a first denial with rationale moves UNKNOWN to DENIED_CAN_ASK_AGAIN,
                // and a second one moves it to DENIED_PERMANENTLY.
                !shouldShow -> PermissionsStatus.DENIED_PERMANENTLY
                current == PermissionsStatus.UNKNOWN -> PermissionsStatus.DENIED_CAN_ASK_AGAIN
                current == PermissionsStatus.GRANTED -> PermissionsStatus.DENIED_CAN_ASK_AGAIN
                current == PermissionsStatus.DENIED_CAN_ASK_AGAIN -> PermissionsStatus.DENIED_PERMANENTLY
                else -> current
            }
        }
        permissionState.setPermissionsStatus(nextStatus)
        showDeniedDialog(currentPermission)
        pendingPermissions.clear()
        currentPermission = null
    }

    /**
     * Queries the system live for each required permission and keeps the order of
     * requiredPermissions.
     */
    private fun missingPermissions(): List<String> {
        return buildList {
            requiredPermissions().forEach { permission ->
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    add(permission)
                }
            }
        }
    }

    /**
     * Builds a fresh list on each call; BLUETOOTH_CONNECT is a runtime permission only from API
     * level 31 (S).
     */
    private fun requiredPermissions(): MutableList<String> {
        return mutableListOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        ).apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                add(Manifest.permission.BLUETOOTH_CONNECT)
            }
        }
    }

    /**
     * Runs the callback before resetting, and nulls it so that a later clearPending does not run
     * it twice.
     */
    private fun clearPending() {
        onSuccessCallback?.invoke()
        onSuccessCallback = null
        pendingPermissions.clear()
        currentPermission = null
    }

    /**
     * The launch result arrives asynchronously and re-enters here on a grant, so the queue drains
     * one permission per round trip.
     */
    private fun requestNext() {
        if (pendingPermissions.isEmpty()) {
            clearPending()
            return
        }

        currentPermission = pendingPermissions.removeFirst()
        requestPermissionLauncher.launch(currentPermission!!)
    }

    /**
     * Can only set DENIED_CAN_ASK_AGAIN and never lowers the status to anything else.
     */
    private fun updateDenialState(missing: List<String>) {
        if (anyShouldShowRationale(missing)) {
            permissionState.setPermissionsStatus(PermissionsStatus.DENIED_CAN_ASK_AGAIN)
        }
    }

    private fun anyShouldShowRationale(missing: List<String>): Boolean {
        return missing.any { permission ->
            activity.shouldShowRequestPermissionRationale(permission)
        }
    }

    /**
     * The Bluetooth label is fixed text rather than looked up; any other permission throws, so
     * callers pass only entries from requiredPermissions.
     */
    private fun describePermission(permission: String): String = when (permission) {
        Manifest.permission.CAMERA -> SdkStrings.getStringWithDefault(
            activity,
            "js.mobile.ident.per.camera",
            SdkStrings.DEFAULT_CAMERA
        )

        Manifest.permission.RECORD_AUDIO -> SdkStrings.getStringWithDefault(
            activity,
            "js.mobile.ident.per.audio",
            SdkStrings.DEFAULT_AUDIO)

        Manifest.permission.BLUETOOTH_CONNECT -> "Bluetooth"
        else -> throw IllegalArgumentException("Invalid permission")
    }

    /**
     * Example: with camera and microphone missing, the result is the video intro, the camera text,
     * a newline, the audio text and the intro end.
     */
    private fun buildRationaleMessage(missing: List<String>): String {
        return buildString {
            append(
                SdkStrings.getStringWithDefault(
                    activity,
                    "js.mobile.ident.per.video",
                    SdkStrings.DEFAULT_VIDEO
                )
            )
            missing.forEachIndexed { index, permission ->
                append(describePermission(permission))
                if (index < missing.lastIndex) {
                    append('\n')
                }
            }
            append(
                SdkStrings.getStringWithDefault(
                    activity,
                    "js.mobile.ident.per.intro.end",
                    SdkStrings.DEFAULT_INTRO_END)
            )
        }
    }

    /**
     * The choice is made when the dialog is built. If DENIED_PERMANENTLY is stored and no missing
     * permission shows a rationale, the button opens settings; if any does, the status is reset
     * first and the button asks again.
     */
    private fun buildRationaleAction(missing: List<String>): () -> Unit {
        updateDenialState(missing)
        return if (permissionState.getPermissionsStatus() in listOf(
                PermissionsStatus.DENIED_CAN_ASK_AGAIN,
                PermissionsStatus.UNKNOWN
            )
        ) {
            { requestAgain(missing) }
        } else {
            { openAppSettings() }
        }
    }

    /**
     * Replaces the queue instead of appending, so entries left from an earlier run are not asked
     * again.
     */
    private fun requestAgain(missing: List<String>) {
        pendingPermissions.clear()
        pendingPermissions.addAll(missing)
        requestNext()
    }

    /**
     * The flag is set before the settings screen starts, so the next onResume checks the
     * permissions again.
     */
    private fun openAppSettings() {
        returnedFromSettings = true
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            data = Uri.fromParts("package", activity.application.packageName, null)
        }.also { intent ->
            activity.startActivity(intent)
        }
    }

    /**
     * Every path through this dialog ends the activity; deniedPermission only chooses the error
     * code.
     */
    private fun showDeniedDialog(deniedPermission: String?) {
        ViewUtils.showErrorDialog(
            activity,
            SdkStrings.getMessageFromSdkContext("js.mobile.ident.per.failed.break", SdkStrings.DEFAULT_FAILED_BREAK),
            { dialog, id -> finishWithError(deniedPermission, dialog, id) },
        )
    }

    /**
     * Both message and action are computed before the dialog is shown, so the button acts on the
     * status as it was at that moment.
     */
    private fun showRationaleDialog(missing: List<String>) {
        val message = buildRationaleMessage(missing)
        val action = buildRationaleAction(missing)
        ViewUtils.showMessageDialog(activity, message) { d, id -> invokeCallback(action, d, id) }
    }
}
