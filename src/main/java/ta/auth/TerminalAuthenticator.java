/*
 * Runs terminal authentication in two phases over a TAContextSource. beginAuthentication maps the
 * config into a challenge request, runs GetChallengeStep, and wraps the response in a session. The
 * caller reads the challenge from the session, then calls resume. resume processes the
 * certificates against the stored response, builds auth data from the public key, and runs
 * external authentication with the date.
 */
package ta.auth;

import auth.age.EncodedPublicKey;
import card.apdu.EncodedDate;
import taprotocol.AuthDataStep;
import taprotocol.CertificateStep;
import taprotocol.ChallengeInputMapper;
import taprotocol.ExternalAuthStep;
import taprotocol.GetChallengeStep;

import java.util.List;

public class TerminalAuthenticator {
   private static final x9.Slf4jLogger LOGGER = x9.Slf4jLoggers.getLogger(TerminalAuthenticator.class);
   private final TAContextSource config;

   public TerminalAuthenticator(TAContextSource config) {
      this.config = config;
   }

   public AuthenticationSession beginAuthentication() throws TerminalAuthException {
      LOGGER.info("Start Terminal Authentication Get Challenge");
      // The response is kept in the session, because resume needs it later for certificate
      // processing.
      GetChallengeStep.Response responseGetChallenge = (new GetChallengeStep()).requestChallenge(new ChallengeInputMapper().map(this.config));
      return new TerminalAuthenticator.AuthenticationSessionImpl(responseGetChallenge);
   }

   static x9.Slf4jLogger getLogger() {
      return LOGGER;
   }

   private static final class AuthenticationSessionImpl implements AuthenticationSession {
      private final GetChallengeStep.Response response;

      private AuthenticationSessionImpl(GetChallengeStep.Response response) {
         this.response = response;
      }

      public EncodedDate getChallenge() {
         return this.response.getChallenge();
      }

      public void resume(EncodedPublicKey idmRelativeAuthPubKey, EncodedDate effDate, List certificates) throws TerminalAuthException {
         // The nested calls run from the inside out: certificates are processed first, their
         // result feeds the auth data, and external authentication runs last.
         TerminalAuthenticator.getLogger().info("Resume Terminal Authentication");
         (new ExternalAuthStep()).authenticate(effDate, (new AuthDataStep()).buildAuthData(idmRelativeAuthPubKey, (new CertificateStep()).processCertificates(certificates, this.response)));
      }

   }
}
