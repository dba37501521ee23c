package app.rallalin;

import card.apdu.CardConnectionException;
import card.apdu.DataField;
import card.apdu.ExtendedLengthNotSupportedException;
import eac.EacAdditionalChecks;
import eac.EacAuthenticator;
import eac.Eac1Executor;
import eac.PaosContextView;
import messages.DidAuthenticateMessage;
import messages.Eac1Input;
import messages.Eac2Input;
import paos.PaosRequests;

/**
 * Runs the EAC of a PAOS run: the additional checks and the user's choice of rights, EAC1 (PACE and
 * the TA challenge), EAC2 with the terminal's signature (asked for with EACAdditionalInput when
 * the EAC2InputType lacks it), TA and CA on the card, up to the server's Transmit request.
 */
class EacHandler {

   private final PaosContextView context;
   private final EacAdditionalChecks additionalChecks = new EacAdditionalChecks();
   private final Eac1Executor eac1Executor = new Eac1Executor();
   private final EacAuthenticator authenticator = new EacAuthenticator();

   EacHandler(PaosContextView context) {
      this.context = context;
   }

   EacResult performEac(StartPaosHandler.Result start) throws PaosException, PaosResponseException,
         PaosTransceiveException, ExtendedLengthNotSupportedException, CardConnectionException {
      Eac1Input eac1Input = start.getEac1Input();
      EacAdditionalChecks.DescriptionProvider checked =
            additionalChecks.runAdditionalEacCheck(context, start.getConfiguration().emptyConnection(), eac1Input);

      Eac1Executor.Eac1Context eac1Context =
            eac1Executor.executeEac1(context, new PaosRequests.Eac1Input(checked.getDescription(), eac1Input));

      EacSession session = start.getSession();
      Eac2Input eac2Input = session.sendEac1(eac1Context);
      DataField signature = eac2Input.getSignature().isPresent()
            ? eac2Input.getSignature().get()
            : session.sendMutualAuth(eac1Context).getSignature();

      EacAuthenticator.AuthenticationOutput output = authenticator.authenticate(eac1Context,
            eac2Input.getCertificates(), signature, eac2Input.getEphemeralPublicKey());
      if (context.getCallbackHelper() != null) {
         context.getCallbackHelper().onCertificateSerialExtracted(output.getCertificateSerialNumber());
      }

      DidAuthenticateMessage transmit = session.sendEac2(output);
      return new EacResult(eac1Context, output, transmit);
   }
}
