/*
 * Forwards card status and final outcome events to the callbacks supplied by ChangePinSettings.
 * Each event is wrapped as a runnable and posted on CallbackDispatcher, so the caller never waits
 * for the UI. Card events go to getCardStatusCallback, while the outcome events (done, error, EL
 * not supported, stopped) go to getResultCallback.
 */
package app.card;

import app.pace3.ChangePinSettings;

import x9.Slf4jLogger;
import x9.Slf4jLoggers;

public class CardEventPresenter {

  private static final Slf4jLogger LOG = Slf4jLoggers.getLogger(CardEventPresenter.class);
  private final CallbackDispatcher callbacks;
  private final ChangePinSettings terminal;

  public CardEventPresenter(CallbackDispatcher callbacks,
                            ChangePinSettings terminal) {
    this.callbacks = callbacks;
    this.terminal = terminal;
  }

  public void onCardFound() {
    LOG.info("Calling card found");
    // A method reference fetches the status callback now, on the caller's thread, and would throw
    // here if it were null. The lambdas below fetch the result callback only when the task runs on
    // the executor.
    callbacks.post(terminal.getCardStatusCallback()::onCardFound);
  }

  public void onCardLost() {
    LOG.info("Calling card lost");
    callbacks.post(terminal.getCardStatusCallback()::onCardLost);
  }

  public void onDone() {
    LOG.info("Calling done");
    callbacks.post(() ->
            terminal.getResultCallback().onDone()
    );
  }

  public void onError() {
    LOG.info("Calling error");
    callbacks.post(() ->
            terminal.getResultCallback().onError()
    );
  }

  public void onElNotSupported() {
    LOG.info("Calling EL not supported");
    callbacks.post(() ->
            terminal.getResultCallback().onElNotSupported()
    );
  }

  public void onStopped() {
    LOG.info("Calling stopped");
    callbacks.post(() ->
            terminal.getResultCallback().onStopped()
    );
  }

  public void onWaitingForCard() {
    LOG.info("Calling waiting for card");
    callbacks.post(terminal.getCardStatusCallback()::onWaitingForCard);
  }

  public void onWrongCard() {
    LOG.info("Calling wrong card");
    callbacks.post(terminal.getCardStatusCallback()::onWrongCard);
  }

  public void onCardBlocked() {
    LOG.info("Calling card blocke");
    callbacks.post(terminal.getCardStatusCallback()::onCardBlocked);
  }

  public void onCardDeactivated() {
    LOG.info("Calling card deactivated");
    callbacks.post(terminal.getCardStatusCallback()::onCardDeactivated);
  }

  /**
   * Lets subclasses in the package reuse the same dispatcher for their own posted tasks and
   * blocking calls.
   */
  CallbackDispatcher getCallbacks() {
    return callbacks;
  }
}
