package app.core

import de.authada.library.network.model.RefreshAddress
import java.util.HashMap

/**
 * What the eID core process reports to the session above it (app.auth.EidSessionController ->
 * session.EidSessionController).
 */
interface CommunicatorCallback {
    fun onConnectionError()
    fun onCardFound()
    /** The card left the field; the process waits for it again. */
    fun onCardLost()
    /** Progress of the card run in percent. */
    fun onProgress(progress: Int)
    fun onWrongCard()
    fun onCardUnrecoverablyLost()
    fun onCardBlocked()
    fun onCardDeactivated()
    fun onError()
    /** The eID server run ended; the backend is asked at the refresh address. */
    fun onSuccess(refreshAddress: RefreshAddress, additionalDataFlags: Int?)
    fun onElNotSupported()
    fun onCertificateAndChatObtained(certificateInfo: HashMap<String, String>, dataToBeRead: Array<String>)
    fun onWaitingForCard() {}
}
