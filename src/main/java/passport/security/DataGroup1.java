/*
 * Holds the bytes that EacTags.readOctets extracts with argument 1 from an ASN.1 object;
 * fromPrimitive is the only way to create one.
 */
package passport.security;

import app.auth.cvc.EacTags;
import card.apdu.EncodedDate;

import org.bouncycastle.asn1.ASN1Primitive;

import java.io.IOException;

public final class DataGroup1 {

  private final EncodedDate data;

  private DataGroup1(EncodedDate data) {
    this.data = data;
  }

  public static DataGroup1 fromPrimitive(ASN1Primitive ef) throws IOException {
    return new DataGroup1(EacTags.readOctets(1, ef));
  }

  public EncodedDate getData() {
    return data;
  }
}
