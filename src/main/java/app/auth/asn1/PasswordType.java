/*
 * Maps each password kind to a fixed ASN.1 encoding, built once per constant through AccessRights
 * from its byte value, so toASN1Primitive returns the same object on every call.
 */
package app.auth.asn1;

import app.auth.cvc.AccessRights;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Password types, each encoded from a single byte value.
 */
public enum PasswordType implements ASN1Encodable {
  MRZ((byte) 1),
  CAN((byte) 2),
  PIN((byte) 3),
  PUK((byte) 4);

  private final ASN1Primitive encoded;

  PasswordType(byte encoded) {
    this.encoded = new AccessRights(encoded).toASN1Primitive();
  }

  @Override
  public ASN1Primitive toASN1Primitive() {
    return encoded;
  }

}
