package pace;

import card.apdu.CommandProcessor;

import app.auth.cvc.CardAccessData;
import app.securechannel.SessionKeys;
import auth.age.EncodedPublicKey;
import java.util.Optional;

/**
 * Getters only. PaceResultImpl never returns null from any of them.
 */
public interface PaceResult {
  Optional getOldCar();

  CardAccessData getCardAccess();

  SessionKeys getSessionKeys();

  EncodedPublicKey getIdPicc();

  Optional getNewCar();

  /** The secure messaging channel to the card that PACE opened. */
  CommandProcessor getCard();
}
