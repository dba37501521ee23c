package app.process

import app.cardaccess.CardAccess
import app.pace3.ChangePinContext
import app.pace3.ChangeTransportPinContext
import app.pace3.ConfigDefaults
import app.pace3.Lifecycle
import app.pace3.PinAuthContext
import card.apdu.CardProvider
import concurrent.executor.TaskExecutor
import eid.client2.CardStatusCallback
import eid.client2.CertificateConsumer
import eid.client2.ExtendedCertificateListener
import eid.client2.ExtendedStatusListener
import eid.client2.StatusListener
import eid.client2.WorkflowListener
import java.net.URL
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.x9.ECNamedCurveTable

/**
 * Builds the core processes: the PIN authentication of an eID online identification, the change
 * of the five-digit transport PIN and the change of a six-digit PIN. Each build gives a process
 * that runs on its own thread once started.
 */
class ProcessFactory {

    fun processBuilder() = AuthenticationBuilder()

    /** The transport-PIN change (5 -> 6 digits) with the given card configuration. */
    fun createBuilder(config: ConfigDefaults) = PinChangeBuilder(transportPin = true).config(config)

    /** The change of a six-digit PIN. */
    fun pinChangeBuilder() = PinChangeBuilder(transportPin = false)

    class AuthenticationBuilder internal constructor() {
        private val context = PinAuthContext.builder()
            .addValidPaceOids(PACE_OIDS)
            .addCurveMapPace(PACE_CURVES)

        fun config(config: ConfigDefaults) = apply { context.setConfig(config) }
        fun bribeTecUrl(url: URL) = apply { context.setBribeTecURL(url) }
        fun authenticationCallback(callback: WorkflowListener) = apply { context.setAuthenticationCallback(callback) }
        fun cardProvider(cardProvider: CardProvider) = apply { context.setCardProvider(cardProvider) }
        fun callbackDispatcher(executor: TaskExecutor) = apply { context.setCallbackHandler(executor) }
        fun cardCallbacks(callbacks: CardStatusCallback) = apply { context.setCardStatusCallback(callbacks) }
        fun processCallback(callback: ExtendedStatusListener) = apply { context.setResultCallback(callback) }
        fun passwordCallback(callback: ExtendedCertificateListener) = apply { context.setPasswordCallback(callback) }

        fun build(): Lifecycle = PinAuthProcess(context.build())
    }

    /** One builder for both PIN changes; the transport-PIN change and the six-digit one differ only in their settings type. */
    class PinChangeBuilder internal constructor(private val transportPin: Boolean) {
        private var config: ConfigDefaults? = null
        private var newPinCallback: CertificateConsumer? = null
        private var cardProvider: CardProvider? = null
        private var executor: TaskExecutor? = null
        private var cardStatusCallback: CardStatusCallback? = null
        private var statusListener: StatusListener? = null
        private var passwordCallback: ExtendedCertificateListener? = null

        fun config(config: ConfigDefaults) = apply { this.config = config }
        fun newPinCallback(callback: CertificateConsumer) = apply { newPinCallback = callback }
        fun cardProvider(cardProvider: CardProvider) = apply { this.cardProvider = cardProvider }
        fun dispatcher(executor: TaskExecutor) = apply { this.executor = executor }
        fun callbackDispatcher(executor: TaskExecutor) = dispatcher(executor)
        fun cardStatusCallback(callback: CardStatusCallback?) = apply { cardStatusCallback = callback }
        fun cardStatusHandler(callback: CardStatusCallback?) = cardStatusCallback(callback)
        fun statusListener(listener: StatusListener?) = apply { statusListener = listener }
        fun passwordCallback(callback: ExtendedCertificateListener) = apply { passwordCallback = callback }

        fun build(): Lifecycle = PinChangeProcess(
            if (transportPin) {
                ChangeTransportPinContext.builder().setConfig(config).setNewPinCallback(newPinCallback)
                    .setCardProvider(cardProvider).setCallbackHandler(executor).setCardStatusCallback(cardStatusCallback)
                    .setResultCallback(statusListener).setPasswordCallback(passwordCallback)
                    .addValidPaceOids(PACE_OIDS).addCurveMapPace(PACE_CURVES).build()
            } else {
                ChangePinContext.builder().setConfig(config).setNewPinCallback(newPinCallback)
                    .setCardProvider(cardProvider).setCallbackHandler(executor).setCardStatusCallback(cardStatusCallback)
                    .setResultCallback(statusListener).setPasswordCallback(passwordCallback)
                    .addValidPaceOids(PACE_OIDS).putCurveMapPace(PACE_CURVES).build()
            },
        )
    }

    companion object {
        /** PACE with generic mapping on elliptic curves (id-PACE-ECDH-GM-AES-CBC-CMAC-128/192/256, TR-03110). */
        val PACE_OIDS = listOf(2, 3, 4).map { ASN1ObjectIdentifier("0.4.0.127.0.7.2.2.4.2.$it") }

        /** The standardized elliptic-curve domain parameters of PACE by their parameter id (TR-03110 part 3). */
        val PACE_CURVES = mapOf(
            8 to "secp192r1", 9 to "brainpoolP192r1", 10 to "secp224r1", 11 to "brainpoolP224r1",
            12 to "secp256r1", 13 to "brainpoolP256r1", 14 to "brainpoolP320r1", 15 to "secp384r1",
            16 to "brainpoolP384r1", 17 to "brainpoolP512r1", 18 to "secp521r1",
        ).mapValues { ECNamedCurveTable.getByName(it.value) }
    }
}

object ProcessFactories {
    fun createProcessFactory() = ProcessFactory()
}

/** The processes' card access: the card is used only by the process itself. */
internal val NO_CARD_HANDLER = object : CardAccess {
    override fun isCardHandlerAvailable() = false
    override fun getCardHandler(): CardAccess.CardHandler? = null
}
