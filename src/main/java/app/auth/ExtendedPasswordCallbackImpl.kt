/*
 * Holds the PIN and CAN supplied by the user and answers the core's requests for them. If a value
 * is not known yet, the request's consumer is kept so that setPassword can answer it later.
 * Wrong-PIN limits and CAN requests are also reported to the ErrorListener. A kept CAN request is
 * retried through onCertificateRejected when a password arrives.
 */
package app.auth

import app.callbacks.CardError
import app.callbacks.ErrorListener
import app.callbacks.PinError
import eid.client2.CertificateListener
import eid.client2.ExtendedCertificateListener
import common.CertificateDescription as Consumer
import input.CanEntry as CardAccess
import input.PasswordEntry as Password
import org.slf4j.LoggerFactory

/**
 * One instance serves one run; EidSessionController replaces it after each result instead of
 * clearing its fields.
 */
class ExtendedPasswordCallbackImpl() : ExtendedCertificateListener {
  private var password: Password? = null
  var can: CardAccess? = null
  private var pinCallback: ErrorListener? = null
  private var passwordCallback: Consumer? = null
  private var canCallback: Consumer? = null
  private var unlimitedTriesAction: (() -> Unit)? = null
  private val log = LoggerFactory.getLogger(ExtendedPasswordCallbackImpl::class.java)

  fun setPassword(password: Password) {
    this.password = password
    // Answers a PIN request that arrived before the password and drops it, so it is answered only
    // once.
    passwordCallback?.set(password)
    passwordCallback = null
    // The field is cleared before the retry so that onCertificateRejected can store the consumer
    // again if no CAN is known.
    canCallback?.run {
      canCallback = null
      onCertificateRejected(this)
    }
  }

  override fun onCertificate(passwordCallback: Consumer) {
    // A password from an earlier setPassword is reused at once, also when the core asks again for
    // the same run.
    password?.let {
      log.info("Password is required and is known, will proceed")
      passwordCallback.set(it)
      return
    }
    this.passwordCallback = passwordCallback
    log.info("Password is required but not yet known, will not proceed")
  }

  override fun onCertificateReceived(canCallback: Consumer) {
    log.warn("Incorrect CAN determined, will request correct CAN")
    // The consumer is kept so the next setPassword retries it with the current can value.
    this.canCallback = canCallback
    pinCallback?.onPinError(PinError.CAN_WRONG_CAN_PIN_REQUIRED)
  }

  override fun onCertificateRejected(canCallback: Consumer) {
    can?.let {
      log.info("CAN was requested and is known, will proceed")
      canCallback.set(it)
      return
    }
    this.canCallback = canCallback
    log.info("CAN is required by card, but was not set before.")
    pinCallback?.onError(CardError.ONE_PIN_TRY_LEFT_CAN_PIN_REQUIRED)
  }

  /**
   * The consumer is always kept, whatever the limit, so that the next setPassword answers it; a
   * password already stored is not sent here.
   */
  override fun onCertificateWithLimit(triesLeft: CertificateListener.Limit, passwordCallback: Consumer) {
    this.passwordCallback = passwordCallback
    when (triesLeft) {
      CertificateListener.Limit.UNLIMITED -> {
        log.warn("Unlimited tries left for CAN as password")
        unlimitedTriesAction?.run {
          invoke()
        }
      }

      // TWO and ONE map to different PinError values; other limits besides UNLIMITED are only
      // stored, with no report.
      CertificateListener.Limit.TWO -> {
        log.warn("${CertificateListener.Limit.TWO} try left. Pin process to be called again.")
        pinCallback?.onPinError(PinError.PIN_WRONG_TWO_PIN_TRIES_LEFT_PIN_REQUIRED)
      }

      CertificateListener.Limit.ONE -> {
        log.warn("${CertificateListener.Limit.ONE} try left.")
        pinCallback?.onPinError(PinError.PIN_WRONG_ONE_PIN_TRY_LEFT_CAN_PIN_REQUIRED)
      }

      else -> {}
    }
  }

  /**
   * Sets the listener that is told about PIN and CAN errors.
   */
  fun setPinCallbackHandler(pinCallbackHandler: ErrorListener?) {
    this.pinCallback = pinCallbackHandler
  }

}
