package pace;

import app.auth.cvc.CardAccessData;
import app.securechannel.SessionKeys;
import auth.age.EncodedPublicKey;
import cert.CardAccess;

/**
 * Getters only. PaceResultImpl never returns null from any of them.
 */
public interface PaceResult {
  CardAccess getOldCar();

  CardAccessData getCardAccess();

  SessionKeys getSessionKeys();

  EncodedPublicKey getIdPicc();

  CardAccess getNewCar();
}
