package auth;

import app.auth.asn1.EncodedBlock;
import cardaccess.CardAccess;

/**
 * Supplies the mechanism and the optional parameter id and chat for PACE.
 */
public interface PaceParameters {
   EncodedBlock getMechanism();

   CardAccess getPaceParameterId();

   CardAccess getChat();
}
