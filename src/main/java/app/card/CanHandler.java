/*
 * Adds two CAN prompts to the password prompts inherited from PasswordHandler. Each prompt hands
 * the listener a fresh CallbackResult, blocks in CallbackDispatcher.execute until the UI sets a
 * CanEntry, and passes that entry through ResultChecks.check. askForCan goes through
 * onCertificateRejected and canWrong through onCertificateReceived.
 */
package app.card;

import common.CertificateDescription;

import eid.client2.CertificateListenerProvider;
import eid.client2.ExtendedCertificateListener;

import input.CanEntry;

import result.ResultChecks;

import x9.Slf4jLogger;
import x9.Slf4jLoggers;

public class CanHandler extends PasswordHandler {

  private static final Slf4jLogger LOG2 = Slf4jLoggers.getLogger(CanHandler.class);
  /**
   * The superclass keeps its fields private, so the same dispatcher and provider are stored again
   * here.
   */
  private final CallbackDispatcher callbacks2;
  private final CertificateListenerProvider presenter2;

  public CanHandler(CallbackDispatcher callbacks, CertificateListenerProvider presenter) {
    super(callbacks, presenter);
    this.callbacks2 = callbacks;
    this.presenter2 = presenter;
  }

  public CanEntry askForCan() {
    LOG2.info("Calling ask for can");
    // The lambda's argument is the CallbackResult, which the listener receives as the object it
    // must answer through.
    return ResultChecks.check((CanEntry) callbacks2.execute(given0 -> (Runnable) () -> ((ExtendedCertificateListener) presenter2.getCertificateListener()).onCertificateRejected((CertificateDescription) given0)));
  }

  public CanEntry canWrong() {
    LOG2.info("Calling can wrong");
    return ResultChecks.check((CanEntry) callbacks2.execute(given0 -> (Runnable) () -> ((ExtendedCertificateListener) presenter2.getCertificateListener()).onCertificateReceived((CertificateDescription) given0)));
  }
}
