package app.nfc

import android.app.Activity
import app.auth.CallBackSecurity
import app.auth.CardProviderFactory
import app.auth.CardSessionConfig
import app.auth.NewPinCallbackImpl
import app.auth.PasswordCallbackImpl
import app.callback.CallbackUtils
import app.callbacks.CardError
import app.callbacks.ErrorListener
import app.callbacks.PinError
import app.callbacks.StateListener
import app.callbacks.Stoppable
import app.core.SessionBuilder
import app.di.modules.DiHolder
import app.pace3.Lifecycle
import app.session.Pin
import concurrent.executor.CallbackDispatcher
import credentials.Can
import credentials.Password
import eid.client.CardStatusHandler
import eid.client2.StatusListener
import eid.client2.CardStatusCallback
import logging.LoggerProvider
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.instance

/**
 * Runs one PIN change over NFC and reports every outcome through the NfcCallback passed to
 * changePin.
 */
class PinChanger : StateListener, Stoppable, DIAware {

    override val di: DI = DiHolder.instance.getModule()

    private val callbackDispatcher: CallbackDispatcher by di.instance()

    private val cardProviderFactory: CardProviderFactory by di.instance()

    var session: Lifecycle? = null
        private set
    /**
     * stop() replaces this with a fresh instance, so a later change starts without the old
     * password, CAN or error forwarder.
     */
    private var dispatcher = PasswordCallbackImpl()
    private var coreListener: StatusListener? = null
    private var handler: CardStatusHandler? = null
    private val logger = LoggerProvider.getLogger(PinChanger::class.java)

    /**
     * Any card or PIN error is reported to the caller once, and then the whole session is stopped.
     */
    private fun attachListener(callback: NfcCallback, password: Password) {
        val forwarder = object : ErrorListener {
            override fun onError(failedReason: CardError) {
                callback.onCardError(failedReason)
                stop()
            }

            override fun onPinError(triesLeft: PinError) {
                callback.onWrongPin(triesLeft)
                stop()
            }
        }

        dispatcher.setPinCallbackHandler(forwarder)
        dispatcher.setPassword(password)
    }

    private fun initPinChange(
        oldPin: Pin,
        newPin: Pin,
        callback: NfcCallback
    ) {

        // Blocked or deactivated cards end the session after the failure is reported. The other
        // card states only notify the caller.
        handler = CardStatusCallback(
            { callback.onEidCardDetected() },
            { callback.onCardPinLocked() },
            { callback.onCardError(CardError.NO_EID_CARD) },
            { callback.onFailure(PinChangeError.CARD_BLOCKED); session?.stop() },
            { callback.onFailure(PinChangeError.CARD_DEACTIVATED); session?.stop() }
        )

        coreListener = object : StatusListener {
            override fun onStart() {
                // Wipe the PIN digits once the change went through.
                CallbackUtils.clear(oldPin.digits)
                CallbackUtils.clear(newPin.digits)
                callback.onComplete()
            }

            // Only logged. The caller receives no callback for this event.
            override fun onError() {
                logger.error("onError from core during PinChanger. no cb called.")
            }

            // A timeout is reported to the caller as EXTENDED_LENGTH_UNSUPPORTED.
            override fun onTimeout() = callback.onFailure(PinChangeError.EXTENDED_LENGTH_UNSUPPORTED)

            override fun onStopped() {
                logger.error("onStopped from core during PinChanger. no cb called.")
            }
        }

        with(CallBackSecurity) {
            attachListener(callback, toPassword(oldPin.digits))
        }
    }

    /**
     * initPinChange must run first: the builder below reads handler, coreListener and dispatcher,
     * which it sets.
     */
    fun changePin(
        oldSixDigitPin: Pin,
        newSixDigitPin: Pin,
        activity: Activity,
        pinChangerCallback: NfcCallback
    ) {

        initPinChange(
            oldSixDigitPin,
            newSixDigitPin,
            pinChangerCallback
        )

        // If no handle is returned, no session is built. The lambda reports NFC_NOT_ACTIVE when
        // the factory invokes it.
        cardProviderFactory.createPaceHandler(activity) {
            pinChangerCallback.onFailure(PinChangeError.NFC_NOT_ACTIVE)
        }?.let { handle ->
            session = SessionBuilder.getInstance()
                .pinChangeBuilder()
                .config(CardSessionConfig.create(handle))
                .newPinCallback(NewPinCallbackImpl(CallBackSecurity.toPassword(newSixDigitPin.digits)))
                .cardProvider(handle)
                .callbackDispatcher(callbackDispatcher)
                .cardStatusHandler(handler)
                .statusListener(coreListener)
                .passwordCallback(dispatcher)
                .build()
            session?.start()
        }
    }

    /**
     * The CAN goes to the current dispatcher. After stop(), that is a fresh instance the stopped
     * session never reads.
     */
    fun submitCan(can: Can) {
        dispatcher.setCan(can)
    }

    override fun stop() {
        // The session reference is kept after stopping.
        session?.stop()
        dispatcher = PasswordCallbackImpl()
    }
}
