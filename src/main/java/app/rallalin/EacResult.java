package app.rallalin;

import eac.EacAuthenticator;
import eac.Eac1Executor;
import messages.DidAuthenticateMessage;

/**
 * What a completed EAC leaves for the Transmit step: the card channel of EAC1, the EAC2 output and
 * the server's Transmit request.
 */
class EacResult {

   private final Eac1Executor.Eac1Context eac1Context;
   private final EacAuthenticator.AuthenticationOutput authenticationOutput;
   private final DidAuthenticateMessage transmitRequest;

   EacResult(Eac1Executor.Eac1Context eac1Context, EacAuthenticator.AuthenticationOutput authenticationOutput,
         DidAuthenticateMessage transmitRequest) {
      this.eac1Context = eac1Context;
      this.authenticationOutput = authenticationOutput;
      this.transmitRequest = transmitRequest;
   }

   Eac1Executor.Eac1Context getEac1Context() {
      return eac1Context;
   }

   EacAuthenticator.AuthenticationOutput getAuthenticationOutput() {
      return authenticationOutput;
   }

   DidAuthenticateMessage getTransmitRequest() {
      return transmitRequest;
   }
}
