/*
 * Adapts WorkflowListener events into the four callbacks passed to the constructor, and logs each
 * event before passing it on. onAccessRights stores the RightsPair it receives and forwards it
 * together with the card info. A later onCertificateDescription hands that stored pair back
 * through the consumer's set, so it has to arrive after onAccessRights.
 */
package app.auth

import common.CertificateDescription
import java.util.Optional
import de.authada.library.network.model.RefreshAddress
import eid.client2.CardInfo
import eid.client2.WorkflowListener
import app.rights.RightsPair
import org.slf4j.LoggerFactory
import java.net.URL

class AuthenticationCallbackHandler(
    private val stateChangeCallback: ProgressCallback,
    private val onCertificateAndChatObtainedCallback: AccessRightsCallback,
    private val onRefreshAddressDeterminedCallback: RefreshAddressCallback,
    private val onCertificateSerialNumberDetermined: SerialNumberCallback): WorkflowListener {

    /**
     * Only onAccessRights sets this; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var chat: RightsPair
    private val logger = LoggerFactory.getLogger(AuthenticationCallbackHandler::class.java)

    override fun onError(certificateSerialNumber: Optional<*>) {
        logger.info("onCertificateSerialNumberDetermined " + certificateSerialNumber.orElse(null))
        // An empty Optional becomes null, and a present value is passed on as an Int.
        onCertificateSerialNumberDetermined(certificateSerialNumber.orElse(null) as Int?)
    }

    override fun onProgress(state: WorkflowListener.Progress) {
        logger.info("onStateChanged: AuthenticationCallback.State $state")
        stateChangeCallback(state)
    }

    override fun onCertificateDescription(chatConsumer: CertificateDescription) {
        logger.info("onAccessRightsRequired, will proceed with CHAT from previous callback with chatConsumer $chatConsumer")
        // This passes back the same pair that onAccessRights reported, and this class does not
        // change it.
        chatConsumer.set(chat)
    }

    override fun onRefreshAddress(refreshAddress: URL) {
        logger.info("onRefreshAddressDetermined URL: $refreshAddress")
        // The URL is wrapped in a RefreshAddress before it is handed to the callback.
        onRefreshAddressDeterminedCallback(RefreshAddress(refreshAddress))
    }

    override fun onAccessRights(certificateDescription: CardInfo, coreProvidedChat: RightsPair, ageVerificationDateOfBirth: Optional<*>) {
        logger.info("onShowCertificateAndAccessRights: CertificateDescription $certificateDescription and Certificate Holder AuthTemplate (CHAT) $coreProvidedChat")
        chat = coreProvidedChat
        onCertificateAndChatObtainedCallback(certificateDescription, coreProvidedChat)
    }
}
