package app.rallalin;

import eac.ApduTransmitter;
import eac.PaosContextView;
import messages.StartPaosResponse;

/**
 * Sends the server's APDUs to the card and returns their answers, which the server closes with its
 * StartPAOSResponse.
 */
class DidAuthenticateHandler {

   private final ApduTransmitter transmitter = new ApduTransmitter();
   private boolean cardLost;

   DidAuthenticateHandler(PaosContextView context) {
   }

   StartPaosResponse finish(EacSession session, EacResult eacResult) throws PaosResponseException, PaosTransceiveException {
      ApduTransmitter.TransmitState state =
            transmitter.transmitApdus(eacResult.getEac1Context(), eacResult.getTransmitRequest());
      cardLost = state.isCardLost();
      return session.sendDidAuthenticate(state);
   }

   boolean isCardLost() {
      return cardLost;
   }
}
