/*
 * Represents one chip authentication security info entry read from an ASN.1 sequence. fromSequence
 * gets the OID through EacTags.readOid, reads the version from element 1 and an optional parameter
 * id from element 2, then calls the constructor. The constructor wraps the id in an UnsignedValue
 * and derives keyInfo from the OID.
 */
package passport.security;

import java.util.Optional;
import oid.OidConstants;
import app.auth.cvc.EacTags;
import app.auth.cvc.OidHolder;
import app.auth.cvc.OidTaggedObject;
import app.auth.cvc.UnsignedValue;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;

import java.io.IOException;

public final class ChipAuthenticationInfo extends OidHolder {
  private final OidTaggedObject keyInfo;
  private final Optional parameterId;

  ChipAuthenticationInfo(ASN1ObjectIdentifier oid, int version, Optional parameterId) {
    super(oid, version);
    // The Optional must hold an Integer, or the cast fails during mapping.
    this.parameterId = parameterId.map(value -> new UnsignedValue((Integer) value));
    this.keyInfo = new OidTaggedObject(oid);
  }

  public static ChipAuthenticationInfo fromSequence(ASN1Sequence container) throws IOException {
    var oid = EacTags.readOid(
        container,
        2,
        OidConstants.securityInfoRoot
    );
    int version = ASN1Integer.getInstance(container.getObjectAt(1)).getValue().intValue();
    var parameterId = parseParameterId(container);
    return new ChipAuthenticationInfo(oid, version, parameterId);
  }

  // The optional third element holds the parameter id.
  private static Optional parseParameterId(ASN1Sequence container) {
    // A sequence of two elements has no parameter id and yields an empty Optional.
    if (container.size() > 2) {
      return Optional.of(ASN1Integer.getInstance(container.getObjectAt(2)).getValue().intValue());
    }
    return Optional.empty();
  }

  public OidTaggedObject getKeyInfo() {
    return keyInfo;
  }

  public Optional getParameterId() {
    return parameterId;
  }
}
