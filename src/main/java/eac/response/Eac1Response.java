/*
 * Turns the data from the first authentication step into response fields. On top of the result
 * fields, it stores the optional role template, the authority references, the card access data,
 * the card public key and the challenge, mostly as hex strings. Instances come only through
 * create, which Eac1ResponseBuilder calls after it checks that every required attribute is set.
 * Encoding the template or card access data can throw IOException, and that passes out through
 * create.
 */
package eac.response;

import java.util.Optional;
import result.Result;
import card.apdu.EncodedDate;
import app.auth.cvc.CardAccessData;
import app.auth.cvc.CertificateRoleInfo;
import auth.age.EncodedPublicKey;

import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class Eac1Response extends ResultResponse {

  private Eac1Response(final Result result, final Optional certificateHolderAuthorizationTemplate, final List<EncodedDate> certificationAuthorityReferences, final CardAccessData efCardAccess, final EncodedPublicKey idPicc, final EncodedDate challenge) throws IOException {
    super(result);

    // The Optional is raw, so its content is cast to CertificateRoleInfo, and any other type
    // throws ClassCastException. An empty template leaves out the chat key.
    if (certificateHolderAuthorizationTemplate.isPresent()) {
      responseFields.put(
        "chat",
        Hex.toHexString(
          ((CertificateRoleInfo) certificateHolderAuthorizationTemplate.get()).toASN1Primitive().getEncoded()
        )
      );
    }

     final String[] carStrings = new String[certificationAuthorityReferences.size()];

    for (int i = 0; i < certificationAuthorityReferences.size(); i++) {
      final EncodedDate reference = certificationAuthorityReferences.get(i);
      // ISO-8859-1 maps each byte to exactly one char, so each reference keeps its bytes
      // unchanged; a 3-byte reference gives a 3-char string.
      carStrings[i] = new String(reference.getBytes(), StandardCharsets.ISO_8859_1);
    }
    responseFields.put("cars", carStrings);
    responseFields.put("efCardAccess", Hex.toHexString(efCardAccess.getEncoded()));
    responseFields.put("idpicc", Hex.toHexString(idPicc.getPublicKey().getBytes()));
    responseFields.put("challenge", Hex.toHexString(challenge.getBytes()));
  }

  static Eac1Response create(final Result result, final Optional certificateHolderAuthorizationTemplate, final List<EncodedDate> certificationAuthorityReferences, final CardAccessData efCardAccess, final EncodedPublicKey idPicc, final EncodedDate challenge) throws IOException {
    final Eac1Response eac1Response =
      new Eac1Response(result, certificateHolderAuthorizationTemplate, certificationAuthorityReferences, efCardAccess, idPicc, challenge);
    return eac1Response;
  }
}
