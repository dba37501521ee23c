/*
 * Builds the response to the second authentication step from a result and four optional parts,
 * storing each present part as a hex string under its own key.
 */
package eac.response;

import java.util.Optional;
import result.Result;
import card.apdu.EncodedDate;
import passport.security.DataGroup1;
import passport.security.DataGroup2;
import passport.security.SecurityObject;

import org.bouncycastle.util.encoders.Hex;

public final class Eac2Response extends ResultResponse {

  private Eac2Response(final Result result, final Optional efCardSecurity, final Optional authenticationToken, final Optional nonce, final Optional challenge) {
    super(result);

    // A present challenge takes precedence, and the other three parts are then dropped even if
    // present. Otherwise each present part is cast to its expected type and hex encoded, while an
    // absent one leaves no key at all.
    if (challenge.isPresent()) {
      responseFields.put("challenge", Hex.toHexString(((EncodedDate) challenge.get()).getBytes()));
    } else {
      efCardSecurity.ifPresent(
        v -> responseFields.put("efCardSecurity", Hex.toHexString(((SecurityObject) v).getEncoded()))
      );
      authenticationToken.ifPresent(
        v -> responseFields.put("authenticationToken", Hex.toHexString(((DataGroup2) v).getData().getBytes()))
      );
      nonce.ifPresent(
        v -> responseFields.put("nonce", Hex.toHexString(((DataGroup1) v).getData().getBytes()))
      );
    }
  }

  static Eac2Response create(final Result result, final Optional efCardSecurity, final Optional authenticationToken, final Optional nonce, final Optional challenge) {
    return new Eac2Response(result, efCardSecurity, authenticationToken, nonce, challenge);
  }
}
