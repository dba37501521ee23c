/*
 * Builds a terminal authentication record from an ASN.1 sequence; fromSequence is the only way to
 * create one, since the constructor is private.
 */
package auth.age;

import oid.OidConstants;
import app.auth.cvc.EacTags;
import app.auth.cvc.OidHolder;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;

import java.io.IOException;

public final class TerminalAuthenticationInfo extends OidHolder {
  private TerminalAuthenticationInfo(ASN1ObjectIdentifier oid, int version) {
    super(oid, version);
  }

  public static TerminalAuthenticationInfo fromSequence(ASN1Sequence seq) throws IOException {
    var oid = EacTags.readOid(seq, 2, OidConstants.TERMINAL_AUTHENTICATION);
    // The version is the second element; a three-element sequence with version 2 is rejected,
    // while one with version 1 passes.
    var version = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue().intValue();
    if (version == 2 && seq.size() > 2) {
      throw new IOException("Invalid TerminalAuthenticationInfo structure");
    }

    return new TerminalAuthenticationInfo(oid, version);
  }

}
