/*
 * Runs the whole PACE sequence against one terminal context. Card access data is read, a protocol
 * entry is selected, the generic mapping runs, the terminal key agreement follows and mutual
 * authentication ends it. Each step's result is fed straight into the next.
 */
package pace;

import app.pace2.CardAccessReader;
import app.pace2.GenericMapping;
import app.pace2.MutualAuthentication;
import app.pace2.PaceInfoSelector;
import app.pace2.TerminalContext;
import app.pace2.TerminalKeyAgreement;
import auth.InvalidSecretException;

public final class PaceResultFactory {
  private final TerminalContext terminalContext;

  public PaceResultFactory(TerminalContext pace) {
    this.terminalContext = pace;
  }

  public PaceResult read() throws InvalidSecretStateException, PaceException, InvalidSecretException {
    // If any stage throws, the later stages never run and the exception propagates unchanged to
    // the caller.
    return new MutualAuthentication().authenticate(new TerminalKeyAgreement().agree(new GenericMapping().execute(new PaceInfoSelector().selectPaceInfo(new CardAccessReader().read(terminalContext))))).getSecureMessaging();
  }
}
