/*
 * Runs a PIN change on an eID card over NFC. changePin first calls initPinChange, which builds the
 * card status handler, the status listener and the password dispatcher around the caller's
 * NfcCallback. It then asks the PACE handler factory for a card provider and, only if one is
 * returned, builds and starts a pin-change session wired to those objects. The session is kept for
 * stop(), and submitCan writes into the same dispatcher the session was given.
 */
package app.nfc

import android.app.Activity
import app.auth.CallBackSecurity
import app.auth.EidSessionController
import app.auth.PaceHandlerFactory
import app.auth.NewPinCallbackImpl
import app.auth.ExtendedPasswordCallbackImpl
import app.callback.CallbackUtils
import app.callbacks.CardError
import app.callbacks.ErrorListener
import app.callbacks.PinError
import app.callbacks.Stoppable
import app.core.SessionBuilder
import app.di.modules.DiHolder
import app.pace3.Lifecycle
import session.Pin
import concurrent.executor.TaskExecutor
import input.CanEntry as Can
import input.PasswordEntry as Password
import app.core.CoreCallbacks
import eid.client2.StatusListener
import eid.client2.CardStatusCallback as CardStatusHandler
import org.slf4j.LoggerFactory
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.instance

class PinChanger : Stoppable, DIAware {

    override val di: DI = DiHolder.instance

    private val callbackDispatcher: TaskExecutor by di.instance()

    private val cardProviderFactory: PaceHandlerFactory by di.instance()

    /**
     * Set only when the factory returned a card provider, so it stays null (and stop() does
     * nothing to it) if NFC was not active.
     */
    var session: Lifecycle? = null
        private set
    /**
     * Carries the old PIN as the password, an optional CAN and the error forwarder; stop() swaps
     * in a fresh instance, dropping all three.
     */
    private var dispatcher = ExtendedPasswordCallbackImpl()
    private var coreListener: StatusListener? = null
    private var handler: CardStatusHandler? = null
    private val logger = LoggerFactory.getLogger(PinChanger::class.java)

    /**
     * Any card or PIN error reported through the dispatcher goes to the caller once and then ends
     * the whole session via stop().
     */
    private fun attachListener(callback: NfcCallback, password: Password) {
        val forwarder = object : ErrorListener {
            override fun onError(failedReason: CardError) {
                callback.onError(failedReason)
                stop()
            }

            override fun onPinError(triesLeft: PinError) {
                callback.onPinError(triesLeft)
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

        // Two of the five outcomes also stop the session, so the caller hears about them and no
        // further card work follows.
        handler = CoreCallbacks(
            { callback.onSuccess() },
            { callback.onFailure() },
            { callback.onError(CardError.NO_EID_CARD) },
            { callback.onFailure(NfcFailure.CARD_BLOCKED); session?.stop() },
            { callback.onFailure(NfcFailure.CARD_DEACTIVATED); session?.stop() }
        )

        // The PIN digits are cleared only on onDone; the error and stopped paths log and leave the
        // digits and the caller's callback untouched.
        coreListener = object : StatusListener {
            override fun onDone() {
                // Wipe the PIN digits once the change went through.
                CallbackUtils.clear(oldPin.digits)
                CallbackUtils.clear(newPin.digits)
                callback.onComplete()
            }

            override fun onError() {
                logger.error("onError from core during PinChanger. no cb called.")
            }

            override fun onElNotSupported() = callback.onFailure(NfcFailure.EXTENDED_LENGTH_UNSUPPORTED)

            override fun onStopped() {
                logger.error("onStopped from core during PinChanger. no cb called.")
            }
        }

        with(CallBackSecurity) {
            // The old PIN becomes the password for the session; the new PIN is converted
            // separately when the session is built.
            attachListener(callback, toPassword(oldPin.digits))
        }
    }

    fun changePin(
        oldSixDigitPin: Pin,
        newSixDigitPin: Pin,
        activity: Activity,
        pinChangerCallback: NfcCallback
    ) {

        // Must run before the session is built, because the builder reads handler, coreListener
        // and dispatcher at that point.
        initPinChange(
            oldSixDigitPin,
            newSixDigitPin,
            pinChangerCallback
        )

        // The lambda reports NFC_NOT_ACTIVE; when the factory returns null, the let block is
        // skipped and no session is created.
        cardProviderFactory.createPaceHandler(activity) {
            pinChangerCallback.onFailure(NfcFailure.NFC_NOT_ACTIVE)
        }?.let { handle ->
            session = SessionBuilder.getInstance()
                .pinChangeBuilder()
                .config(EidSessionController.buildConfig(handle))
                .newPinCallback(NewPinCallbackImpl(CallBackSecurity.toNewPin(newSixDigitPin.digits)))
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
     * Only reaches a running session while stop() has not yet replaced the dispatcher it was built
     * with.
     */
    fun submitCan(can: Can) {
        dispatcher.can = can
    }

    override fun stop() {
        session?.stop()
        dispatcher = ExtendedPasswordCallbackImpl()
    }
}
