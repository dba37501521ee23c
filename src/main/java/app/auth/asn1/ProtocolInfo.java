/*
 * Parses a protocol description from an ASN.1 sequence: an OID read by EacTags with the protocol
 * OID constant, then two integers at positions 1 and 2. The first integer goes to the OidHolder
 * superclass and the second is kept as an UnsignedValue.
 */
package app.auth.asn1;

import app.auth.cvc.EacTags;
import app.auth.cvc.OidHolder;
import app.auth.cvc.OidTaggedObject;
import app.auth.cvc.UnsignedValue;
import oid.OidConstants;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;

import java.io.IOException;

/**
 * An ASN.1 structure with a protocol OID and two integer values.
 */
public final class ProtocolInfo extends OidHolder {

  private final UnsignedValue oid2;
  private final OidTaggedObject version;

  ProtocolInfo(ASN1ObjectIdentifier oid, int version, int terminalSecurityProtocolVersion) {
    super(oid, version);
    this.oid2 = new UnsignedValue(terminalSecurityProtocolVersion);
    this.version = new OidTaggedObject(oid);
  }

  public static ProtocolInfo parse(ASN1Sequence sequence) throws IOException {
    ASN1ObjectIdentifier oid = EacTags.readOid(sequence, 3, OidConstants.PROTOCOL_OID);
    // intValue keeps only the low 32 bits, so integers beyond the int range are truncated without
    // an error.
    int version = ASN1Integer.getInstance(sequence.getObjectAt(1)).getValue().intValue();
    int terminalSecurityVersion = ASN1Integer.getInstance(sequence.getObjectAt(2)).getValue().intValue();
    return new ProtocolInfo(oid, version, terminalSecurityVersion);
  }

  public OidTaggedObject getOid2() {
    return version;
  }

  public UnsignedValue getVersion() {
    return oid2;
  }
}
