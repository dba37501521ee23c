package session

import app.callbacks.AccessRightsListener
import app.callbacks.ErrorListener
import app.callbacks.Notifier
import app.callbacks.WorkflowListener
import photo.IdentPhotoParams
import java.net.URI

/**
 * Outcome of [AuthenticationApi.pinAuthentication]. execute() reports a connection error,
 * onSuccess()/onFailure() a card found/lost, onError/onPinError the card and PIN states.
 */
interface AuthenticationCallback : Notifier, ErrorListener, AccessRightsListener, WorkflowListener {
    fun onAuthenticationSuccess(resultToken: String)
    fun onAuthenticationTerminated(terminationReason: AuthTerminationReason)
    fun onRedirect(uri: URI)
    fun onDocumentsRequired(identPhotoParams: IdentPhotoParams)
}
