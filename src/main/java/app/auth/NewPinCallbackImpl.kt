package app.auth

import eid.client2.CertificateConsumer
import eid.passwords.NewPin
import logging.LogFactory
import util.support.Consumer

/**
 * Answers the request for a new PIN with the PIN given at construction.
 */
internal class NewPinCallbackImpl(newPinObject: NewPin) : CertificateConsumer {
  private val newPin: NewPin
  private val log = LogFactory.getLogger(NewPinCallbackImpl::class.java)

  /**
   * This function is called when a callback needs to be answered
   *
   * @param pinConsumer the callback to be answered
   */
  override fun accept(pinConsumer: Consumer) {
    // Every request gets the same PIN; nothing is counted or cleared, so repeated requests resend
    // it.
    log.info("onNewPinRequired, will proceed with new pin")
    pinConsumer.accept(newPin)
  }

  init {
    this.newPin = newPinObject
  }
}
