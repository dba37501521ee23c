/*
 * Holds the bytes that EacTags.readOctets extracts with argument 2 from an ASN.1 object;
 * fromPrimitive is the only way to create one.
 */
package passport.security;

import app.auth.cvc.EacTags;
import card.apdu.EncodedDate;

import org.bouncycastle.asn1.ASN1Primitive;

import java.io.IOException;

public final class DataGroup2 {
  private final EncodedDate data;

  private DataGroup2(EncodedDate data) {
    this.data = data;
  }

  public static DataGroup2 fromPrimitive(ASN1Primitive object) throws IOException {
    return new DataGroup2(EacTags.readOctets(2, object));
  }

  public EncodedDate getData() {
    return data;
  }
}
