/*
 * Extends the card event presenter with workflow events taken from ConfigSource, which is also
 * passed to the superclass as its ChangePinSettings. Progress, the access-rights display,
 * unrecoverable card loss, connection errors and the serial notification are all posted without
 * waiting. Only getCertificateSerial blocks on the dispatcher, until the workflow listener answers
 * with a RightsPair.
 */
package app.card;

import java.util.Optional;
import common.CertificateDescription;

import app.pace3.ConfigSource;
import app.rights.AccessRightsCodec;
import app.rights.RightsPair;

import eid.client2.CardInfo;
import eid.client2.ExtendedStatusListener;
import eid.client2.WorkflowListener;

import x9.Slf4jLogger;
import x9.Slf4jLoggers;

public class CardPresenter extends CardEventPresenter {

  private static final Slf4jLogger LOG3 = Slf4jLoggers.getLogger(CardPresenter.class);
  private final ConfigSource presenter;

  public CardPresenter(CallbackDispatcher callbacks, ConfigSource presenter) {
    super(callbacks, presenter);
    this.presenter = presenter;
  }

  public void onStateChanged(WorkflowListener.Progress progress) {
    LOG3.b("State changed to {}", progress);
    getCallbacks().post(() ->
            presenter.getWorkflowListener().onProgress(progress)
    );
  }

  /**
   * The optional argument reaches the workflow listener unchanged, and it is read only when the
   * posted task runs.
   */
  public void showCertificate(CardInfo info, RightsPair rights, Optional access) {
    LOG3.info("Calling show certificate");
    getCallbacks().post(() ->
            presenter.getWorkflowListener().onAccessRights(info, rights, access)
    );
  }

  public RightsPair getCertificateSerial() {
    // The answer is returned only after AccessRightsCodec.copy. By this point, execute has already
    // thrown if the value was null, the wait timed out, or the dispatcher was stopped.
    return AccessRightsCodec.copy((RightsPair) getCallbacks().execute(given0 ->
            (Runnable) () -> presenter.getWorkflowListener().onCertificateDescription((CertificateDescription) given0)
    ));
  }

  public void onCardUnrecoverablyLost() {
    LOG3.info("Calling onCardUnrecoverablyLost");
    // The cast to ExtendedStatusListener happens inside the task, so it runs on the executor
    // thread and not on the caller's.
    getCallbacks().post(() ->
            ((ExtendedStatusListener) presenter.getResultCallback()).onCardUnrecoverablyLost()
    );
  }

  public void onConnectionError() {
    LOG3.info("Calling connection error");
    getCallbacks().post(() ->
            ((ExtendedStatusListener) presenter.getResultCallback()).onConnectionError()
    );
  }

  public void onCertificateSerialExtracted(Optional access) {
    LOG3.info("Calling certificateSerialNumberExtracted");
    getCallbacks().post(() ->
            presenter.getWorkflowListener().onError(access)
    );
  }
}
