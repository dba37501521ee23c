package ta.auth;

import auxdata.CardAccess;
import card.Card;
import app.auth.cvc.CvcRequest;

/**
 * TerminalAuthenticator depends only on this view; TAContext supplies it.
 */
public interface TAContextSource {
   CvcRequest getTerminalCertificate();

   CardAccess getAuthenticatedAuxiliaryData();

   Card getCard();

   Iterable getTAInfos();
}
