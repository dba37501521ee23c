/*
 * Supplies a mechanism block plus an optional PACE parameter id and CHAT.
 */
package auth;

import app.auth.asn1.EncodedBlock;
import java.util.Optional;

public interface PaceParameters {
   EncodedBlock getMechanism();

   Optional getPaceParameterId();

   Optional getChat();
}
