/*
 * A terminal authentication in progress: read the challenge, then call resume with the key, date
 * and certificates.
 */
package ta.auth;

import auth.age.EncodedPublicKey;
import card.apdu.EncodedDate;

import java.util.List;

public interface AuthenticationSession {
   EncodedDate getChallenge();

   void resume(EncodedPublicKey idmRelativeAuthPubKey, EncodedDate effDate, List certificates) throws TerminalAuthException;
}
