/*
 * Changes a card's PIN over NFC, either from a five-digit transport PIN or, when
 * `pendingOldPinDigit` is set, from a six-digit PIN. `changeFiveDigitPin` first calls
 * `initialize`, which builds the card status callbacks and the status listener and loads the old
 * PIN and an error handler into `canHolder`. It then either hands the work to a `PinChanger` or
 * builds and starts an SDK session from those objects. `canHolder` is shared state: `reportState`
 * stores the CAN on it and `stop` replaces it, so a CAN only reaches the change if it is reported
 * after the last `stop`.
 */
package app.nfc

import android.app.Activity
import app.auth.CallBackSecurity as CardMapper
import app.auth.PaceHandlerFactory
import app.auth.EidSessionController
import app.auth.NewPinCallbackImpl
import app.auth.ExtendedPasswordCallbackImpl
import api.Can
import app.callbacks.CardError
import app.callbacks.ErrorListener
import app.callbacks.PinError
import eid.client2.CardStatusCallback
import eid.client2.StatusListener
import input.PasswordEntry as Password
import app.di.modules.DiHolder
import concurrent.executor.TaskExecutor
import app.core.CoreCallbacks
import org.slf4j.LoggerFactory
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.instance
import app.pace3.Lifecycle
import sdk.SdkRegistry
import session.Pin
import app.callback.CallbackUtils

/**
 * Changes the card PIN from the five-digit transport PIN to a six-digit PIN.
 */
class PinChangeController: NfcAuthListener, DIAware {
  /**
   * Card status callbacks rebuilt by `initialize` on every change and passed to the session
   * builder; null before the first call.
   */
  private var core: CardStatusCallback? = null
  /**
   * Only the five-digit path assigns this, so `stop()` and the blocked or deactivated callbacks
   * can end that session.
   */
  var session: Lifecycle? = null
    private set
  private var coreCallback: StatusListener? = null
  override val di: DI = DiHolder.instance
  private val callbackDispatcher by di.instance<TaskExecutor>()
  private val cardProviderFactory by di.instance<PaceHandlerFactory>()
  /**
   * Carries both the CAN and the old PIN as the password callback for the session.
   */
  private var canHolder = ExtendedPasswordCallbackImpl()
  /** The sixth digit of a six-digit old PIN, set before `changeFiveDigitPin` to change a six-digit PIN. */
  var pendingOldPinDigit: Int? = null
  private val logger = LoggerFactory.getLogger(PinChangeController::class.java)

  /**
   * Hands the CAN to the password callback.
   */
  override fun reportState(can: Can) {
    // Stored on the current `canHolder`; the six-digit path reads it back, and the five-digit path
    // passes the whole holder as password callback.
    canHolder.can = CardMapper.toCan(can.digits)
  }

  /**
   * Stops the running session and resets the CAN and pending PIN state.
   */
  override fun stop() {
    session?.stop()
    // A fresh instance drops the CAN, the password and the error handler together.
    canHolder = ExtendedPasswordCallbackImpl()
    pendingOldPinDigit = null
  }

  /**
   * Starts the PIN change, or reports that NFC is not active.
   */
  override fun changeFiveDigitPin(
    oldFiveDigitPin: TransportPin,
    newSixDigitPin: Pin,
    activity: Activity,
    pinChangerCallback: NfcCallback,
  ) {

    // Must run before the builder below, which reads `core`, `coreCallback` and the password
    // already set on `canHolder`.
    initialize(oldFiveDigitPin, newSixDigitPin, pinChangerCallback)

    // On a null provider nothing is started; the lambda given to the factory reports
    // NFC_NOT_ACTIVE.
    val cardProvider =
      cardProviderFactory.createPaceHandler(activity) { pinChangerCallback.onFailure(NfcFailure.NFC_NOT_ACTIVE) }
        ?: return

    val pendingDigit = this.pendingOldPinDigit
    if (pendingDigit != null) {
      // The old PIN has a sixth digit: change a six-digit PIN instead.
      logger.warn("A six-digit old PIN was entered. Starting six-digit to six-digit PIN change now. This feature is for testing only, please do not attempt to use it in production. Any consecutive call of changeFiveDigitPin() will again assume a five-digit-PIN for the old PIN.")

      val pinChanger = PinChanger()
      canHolder.can?.let{
        logger.warn("Found previously set CAN which will be used for six digit PIN change")
        pinChanger.submitCan(it)
      }
      val pin = Pin(oldFiveDigitPin.tpin.plus(pendingDigit))

      pinChanger.changePin(pin, Pin(newSixDigitPin.digits), activity, pinChangerCallback)
      // Reset so the next call treats the old PIN as five digits again.
      this.pendingOldPinDigit = null
    } else {
      logger.info("Will try a 5-digit to 6-digit PIN change")

      val sdk = SdkRegistry.getInstance()
      val sdkBuilder = sdk.sessionFactory.createBuilder(EidSessionController.buildConfig(cardProvider))
      val newPin = CardMapper.toNewPin(newSixDigitPin.digits)
      session = sdkBuilder
          .newPinCallback(NewPinCallbackImpl(newPin))
          .cardProvider(cardProvider)
          .dispatcher(callbackDispatcher)
          .cardStatusCallback(core)
          .statusListener(coreCallback)
          .passwordCallback(canHolder)
          .build()
      session?.start()
    }
  }

  private fun initialize(oldPin: TransportPin, newPin: Pin, callback: NfcCallback){
    // Blocked and deactivated cards both report a failure and also stop the session, while a lost
    // card only reports.
    core =  CoreCallbacks(
      onCardFound = { callback.onSuccess() },
      onCardLost = { callback.onFailure() },
      onWrongCard = { callback.onError(CardError.NO_EID_CARD) },
      onCardBlocked = {
        callback.onFailure(NfcFailure.CARD_BLOCKED)
        session?.stop()
      },
      onCardDeactivated = {
        callback.onFailure(NfcFailure.CARD_DEACTIVATED)
        session?.stop()
      }
    )
    coreCallback = object: StatusListener{
      override fun onDone() {
        // Both PINs are cleared before the caller is told the change finished.
        CallbackUtils.clear(oldPin.tpin)
        CallbackUtils.clear(newPin.digits)

        callback.onComplete()
      }

      override fun onError() {
        logger.error("onError from core during PinChanger. no cb called.")
      }

      override fun onElNotSupported() {
        callback.onFailure(NfcFailure.EXTENDED_LENGTH_UNSUPPORTED)
      }

      override fun onStopped() {
        logger.error("onStopped from core during PinChanger. no cb called.")
      }
    }

    // Converts the transport PIN into the password that `canHolder` supplies as the old PIN.
    initialize(callback, CardMapper.toPassword(oldPin.tpin))
  }

  private fun initialize(callback: NfcCallback, password: Password) {
    // init handlers
    canHolder.setPinCallbackHandler(object: ErrorListener{
      override fun onError(failedReason: CardError) {
        callback.onError(failedReason)
        // `stop()` also resets `canHolder`, so a retry needs a new call and, if used, a new CAN.
        stop()
      }

      override fun onPinError(triesLeft: PinError) {
        callback.onPinError(triesLeft)
        // Same reset after a PIN error: the tries-left report goes out first, then the session and
        // stored CAN are dropped.
        stop()
      }
    })

    canHolder.setPassword(password)
  }
}
