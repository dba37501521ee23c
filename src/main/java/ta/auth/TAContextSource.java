/*
 * Read-only view of the terminal authentication inputs that TAContext implements and
 * TerminalAuthenticator reads.
 */
package ta.auth;

import java.util.Optional;
import card.apdu.CommandProcessor;
import app.auth.cvc.CvcRequest;

public interface TAContextSource {
   CvcRequest getTerminalCertificate();

   Optional getAuthenticatedAuxiliaryData();

   CommandProcessor getCard();

   Iterable getTAInfos();
}
