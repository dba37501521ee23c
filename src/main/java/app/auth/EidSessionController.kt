/*
 * Runs one eID PIN authentication at a time through a core process and turns the core's card,
 * state, progress and result events into calls on the CommunicatorCallback. startPinAuthenticate
 * builds the process with this controller as process listener, plus the card, authentication and
 * password handlers it creates in init. startCore starts the new core at once, or stops a running
 * core and starts the new one from onStopped. Every end-of-process path except onStopped resets
 * the password handler. The refresh address and code gathered during the flow are passed on at the
 * end, as success or as an expected error.
 */
package app.auth

import app.callbacks.ErrorListener
import app.core.CommunicatorCallback
import app.core.CoreCallbacks
import app.core.ProgressCalculator
import app.di.modules.DiHolder
import app.pace3.ConfigDefaults
import app.pace3.Lifecycle
import app.pace3.PaceConfigBuilder
import app.refresh.RefreshListener
import app.rights.RightsPair
import concurrent.executor.TaskExecutor
import de.authada.library.network.model.RefreshAddress
import eid.client2.WorkflowListener
import eid.client2.CardInfo
import eid.client2.ExtendedStatusListener
import app.process.ProcessFactory
import input.CanEntry as CardAccess
import input.PasswordEntry as Password
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import org.slf4j.LoggerFactory
import card.apdu.CardProvider
import agentPanel.CardAccessSession
import nfc.card.CardConnectionChecker
import nfc.card.NfcCardProvider
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.instance
import java.util.Optional

/**
 * Controls the eID core process and forwards its card, progress and result events to the [CommunicatorCallback],
 * holding the [CoreCallbacks], [ExtendedPasswordCallbackImpl] and [AuthenticationCallbackHandler] in use.
 */
class EidSessionController(
  private val coreCommunicatorCallback: CommunicatorCallback,
) : ExtendedStatusListener, ProgressCalculator.Callbacks, DIAware {
  /**
   * Set only by pendingStart; stays pointing at the last core after it ends, so isRunning decides
   * whether a new start must wait.
   */
  private var coreInstance: Lifecycle? = null
  private val coreCallbacks: CoreCallbacks
  private val authFlowCallbacks: AuthenticationCallbackHandler

  // reported by the authentication flow, handed on when the process ends
  private var refreshAddress: RefreshAddress? = null

  // reported by the authentication flow, handed on together with the refresh address
  private var errorCode: Int? = null
  private var passwordCallback: ExtendedPasswordCallbackImpl

  /** Whether the card was found in the current process. */
  private var cardFound = false

  /**
   * Nothing shown ever clears this flag, so onWaitingForCard reaches the listener only once per
   * controller.
   */
  private var cardWaitNotified = AtomicBoolean(false)

  override val di: DI = DiHolder.di
  private val progressCalculator: ProgressCalculator by di.instance()
  private val coreProcessFactory: ProcessFactory by di.instance()
  private val refreshAddressWithErrorCaller: RefreshListener by di.instance()

  // starts a new core instance; deferred while an old instance is still stopping
  private var pendingStart: (() -> Unit)? = null

  /**
   * The lambdas below only forward to this controller's methods, so they may use logger, which is
   * initialized after this block, because they run only once the core calls them.
   */
  init {
    progressCalculator.setCallbacks(this)
    passwordCallback = ExtendedPasswordCallbackImpl()
    coreCallbacks = CoreCallbacks(
      onCardLost = { onCardLost() },
      onCardFound = { onCardFound() },
      onWrongCard = { onWrongCard() },
      onCardBlocked = { onCardBlocked() },
      onCardDeactivated = { onCardDeactivated() },
      onWaitingForCard = { onWaitingForCard() },
    )

    authFlowCallbacks = AuthenticationCallbackHandler(
      stateChangeCallback = { newProgress -> onStateChanged(newProgress) },
      onCertificateAndChatObtainedCallback = { communicationDescription, chat ->
        onCertificateAndChatObtained(communicationDescription, chat)
      },
      onRefreshAddressDeterminedCallback = {
        refreshAddress = it
        logger.info("RefreshAddress determined")
      },
      onCertificateSerialNumberDetermined = {
        errorCode = it
      },
    )
  }

  private val logger = LoggerFactory.getLogger(EidSessionController::class.java)

  fun getCoreCallbacks() = coreCallbacks

  fun getAuthFlowCallbacks() = authFlowCallbacks

  fun getPasswordHandler() = passwordCallback

  fun setCan(can: CardAccess) {
    passwordCallback.can = can
  }

  /**
   * Clearing cardFound before each new password means card-lost events are ignored until the card
   * is found again.
   */
  fun submitPassword(password: Password) {
    cardFound = false
    passwordCallback.setPassword(password)
  }

  fun setPasswordHandlingCallback(passwordHandlingCallback: ErrorListener) {
    passwordCallback.setPinCallbackHandler(passwordHandlingCallback)
  }

  fun startPinAuthenticate(
    bribeTecUrl: URL,
    cardProvider: CardProvider,
    callbackDispatcher: TaskExecutor,
  ) {
    // The handlers passed here are the instances current at this moment; a later
    // resetPasswordHandler replaces the field, not the handler the built process already holds.
    startCore {
      coreProcessFactory.processBuilder()
        .config(buildConfig(cardProvider) { progressCalculator.onCardTimeout() })
        .bribeTecUrl(bribeTecUrl)
        .authenticationCallback(authFlowCallbacks)
        .cardProvider(cardProvider)
        .callbackDispatcher(callbackDispatcher)
        .cardCallbacks(coreCallbacks)
        .processCallback(this)
        .passwordCallback(passwordCallback).build()
    }
  }

  /** Stops the running core instance and resets the password handling. */
  fun stopAndReset() {
    // If a start is pending, the core's onStopped callback performs it after this stop.
    coreInstance?.stop()
    resetPasswordHandler()
  }

  override fun onError() {
    logger.warn("onError")
    resetPasswordHandler()
    coreCommunicatorCallback.onError()
    dispatchRefreshAddress()
  }

  override fun onDone() {
    logger.info("onSuccess")
    resetPasswordHandler()
    // With no refresh address reported, success is not passed to the listener at all.
    refreshAddress?.let {
      coreCommunicatorCallback.onSuccess(it, errorCode)
    }
  }

  override fun onStopped() {
    logger.warn("onStopped")
    dispatchRefreshAddress()
    // Runs the start that startCore deferred while the old core was running; the deferred start
    // clears pendingStart itself, so it runs once.
    pendingStart?.invoke()
  }

  override fun onConnectionError() {
    logger.warn("onConnectionError")
    resetPasswordHandler()
    coreCommunicatorCallback.onConnectionError()
    dispatchRefreshAddress()
  }

  override fun onCardUnrecoverablyLost() {
    logger.warn("onCardUnrecoverablyLost")
    resetPasswordHandler()
    coreCommunicatorCallback.onCardUnrecoverablyLost()
    dispatchRefreshAddress()
  }

  override fun onElNotSupported() {
    logger.warn("onELNotSupported")
    resetPasswordHandler()
    coreCommunicatorCallback.onElNotSupported()
    dispatchRefreshAddress()
  }

  override fun onProgressChanged(progress: Int) {
    coreCommunicatorCallback.onProgress(progress)
  }

  /**
   * The listener is told first, then the core is stopped, which leads to onStopped and a
   * refresh-address dispatch.
   */
  fun onCardBlocked() {
    resetPasswordHandler()
    coreCommunicatorCallback.onCardBlocked()
    coreInstance?.stop()
  }

  internal fun onCardDeactivated() {
    resetPasswordHandler()
    coreCommunicatorCallback.onCardDeactivated()
    coreInstance?.stop()
  }

  fun onCardFound() {
    cardFound = true
    coreCommunicatorCallback.onCardFound()
    progressCalculator.onCardFound()
  }

  /**
   * Cores may report a lost card before one was found; such events are dropped so the listener
   * only hears of losing a card it was told about.
   */
  fun onCardLost() {
    if (cardFound) {
      coreCommunicatorCallback.onCardLost()
    } else {
      logger.info("Do not dispatch onCardLost() event from core as card was not yet found")
    }
  }

  fun onCertificateAndChatObtained(
    certificateDescription: CardInfo,
    chat: RightsPair,
  ) {
    val certificateDataOfCommunication = CertificateDetails(certificateDescription).getDetails()
    val communicationRequiredRights = AccessRightsLabels(chat).getRightLabels()
    coreCommunicatorCallback.onCertificateAndChatObtained(certificateDataOfCommunication, communicationRequiredRights)
  }

  internal fun onStateChanged(newState: WorkflowListener.Progress) {
    logger.info("onStateChanged() ${newState.name} cardWasAlreadyFound = $cardFound")
    // If PACE completes without an earlier card-found event, one is sent now so the listener and
    // progress calculation still see it before the state change.
    if (newState == WorkflowListener.Progress.PACE_COMPLETED && !cardFound) {
      logger.info("Dispatch onEidCardFound() cb because was not sent before")
      onCardFound()
    }
    progressCalculator.onStateChanged(newState)
  }

  fun onWrongCard() {
    coreCommunicatorCallback.onWrongCard()
  }

  /**
   * A new instance starts with no password, CAN or error listener, so setCan, submitPassword and
   * setPasswordHandlingCallback must be called again for the next run.
   */
  private fun resetPasswordHandler() {
    passwordCallback = ExtendedPasswordCallbackImpl()
  }

  /**
   * The start is stored before the check so that onStopped can run it when the old instance
   * finishes stopping.
   */
  private fun startCore(createCore: () -> Lifecycle) {
    pendingStart = {
      logger.info("will start new core instance")
      coreInstance = createCore.invoke()
      coreInstance?.start()
      pendingStart = null
    }
    // A core that exists but is no longer running is simply replaced without a stop.
    val runningCore = coreInstance
    if (runningCore != null && runningCore.isRunning()) {
      logger.info("Old core instance is still running, will stop it first")
      coreInstance?.stop()
    } else
      pendingStart?.invoke()
  }

  /**
   * Used on the error, stop and failure paths; onDone hands the address to onSuccess instead.
   */
  private fun dispatchRefreshAddress() {
    refreshAddress?.let { refreshAddressWithErrorCaller.expectRefreshAddressError(it) }
  }

  /**
   * compareAndSet makes the notification happen at most once even if the core reports waiting from
   * several threads.
   */
  private fun onWaitingForCard() {
    if (cardWaitNotified.compareAndSet(false, true)) {
      coreCommunicatorCallback.onWaitingForCard()
    }
  }

  companion object {
    /** Builds the core configuration with card connection checking; [callback] runs on the long keep-alive timeout. */
    fun buildConfig(
      cardProvider: CardProvider,
      callback: (() -> Unit)? = null,
    ): ConfigDefaults {
      // The ISO-DEP timeout is only changed for NFC card providers; other providers ignore both
      // hooks.
      val keepAliveCallback = object : CardAccessSession {
        override fun begin() {
          (cardProvider as? NfcCardProvider)?.setIsoDepTimeout(300)
        }

        // The callback runs before the timeout is set back to 5000; in startPinAuthenticate it is
        // progressCalculator.onCardTimeout.
        override fun end() {
          callback?.invoke()
          (cardProvider as? NfcCardProvider)?.setIsoDepTimeout(5000)
        }
      }
      // The checker is always present in the returned configuration, wrapped in Optional.of with
      // the keep-alive hooks above.
      return PaceConfigBuilder().setCardConnectionVerifier(
        Optional.of(
          // interval, count, checkExtendedLength, listener, emrtdCard, checkStability, selectEid
          CardConnectionChecker(125L, 12, true, Optional.of(keepAliveCallback), false, true, true),
        ),
      ).build()
    }
  }
}
