package app.auth

import eid.client2.CertificateConsumer
import common.CertificateDescription as Consumer
import input.PasswordEntry as NewPin
import org.slf4j.LoggerFactory

/**
 * Answers the request for a new PIN with the PIN given at construction.
 */
internal class NewPinCallbackImpl(newPinObject: NewPin) : CertificateConsumer {
  private val newPin: NewPin
  private val log = LoggerFactory.getLogger(NewPinCallbackImpl::class.java)

  /**
   * This function is called when a callback needs to be answered
   *
   * @param pinConsumer the callback to be answered
   */
  override fun accept(pinConsumer: Consumer) {
    // Every request gets the same PIN; nothing is counted or cleared, so repeated requests resend
    // it.
    log.info("onNewPinRequired, will proceed with new pin")
    pinConsumer.set(newPin)
  }

  init {
    this.newPin = newPinObject
  }
}
