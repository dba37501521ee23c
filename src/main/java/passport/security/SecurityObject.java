/*
 * Parses a CMS SignedData whose encapsulated content must be of the security object type. It keeps
 * the encoding, the signed data, the security info entries and the smallest version 1 signer
 * serial. read does all the work: it reads one ASN.1 object, checks the content type, computes the
 * serial, then decodes the encapsulated octets as a set of sequences. Entries whose OID lies
 * outside securityInfoRoot are dropped, and chip authentication entries are parsed fully. All
 * other entries become a ChipAuthenticationInfo with version 0 and no parameter id.
 */
package passport.security;

import java.util.Optional;
import oid.OidConstants;
import card.apdu.DataField;
import card.apdu.EncodedDate;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class SecurityObject {
  private final EncodedDate encoded;
  private final SignedData signedData;
  private final List securityInfos;
  private final Optional signerSerial;

  private SecurityObject(EncodedDate encoded, SignedData signedData, List securityInfos, Optional signerSerial) {
    this.encoded = encoded;
    this.signedData = signedData;
    this.securityInfos = securityInfos;
    this.signerSerial = signerSerial;
  }

  // Smallest serial number among the version 1 signers, if there is any.
  static Optional findMinSignerSerial(SignedData data) {
    // Integer.MAX_VALUE marks that no version 1 signer was seen. Serials are compared through
    // intValue, which keeps only the low 32 bits of larger numbers.
    int serial = Integer.MAX_VALUE;
    for (var signer : data.getSignerInfos()) {
      var signerInfo = SignerInfo.getInstance(signer);
      // Only version 1 signers count, because their signer identifier is read as an
      // IssuerAndSerialNumber below.
      if (signerInfo.getVersion().getValue().intValue() != 1) {
        continue;
      }
      var issuerAndSerial = IssuerAndSerialNumber.getInstance(signerInfo.getSID());
      int cur = issuerAndSerial.getSerialNumber().getValue().intValue();
      if (cur < serial) {
        serial = cur;
      }
    }
    if (serial == Integer.MAX_VALUE) {
      return Optional.empty();
    }
    return Optional.of(serial);
  }

  public static SecurityObject read(ASN1InputStream stream) throws IOException {
    var obj = stream.readObject();
    var signedData = SignedData.getInstance(ContentInfo.getInstance(ASN1Sequence.getInstance(obj)).getContent());
    var encapContentInfo = signedData.getEncapContentInfo();
    // A content type other than securityObjectType stops parsing with an IOException.
    if (!Objects.equals(encapContentInfo.getContentType(), OidConstants.securityObjectType)) {
      throw new IOException("No security object in EFCardSecurity found!");
    }
    var signerSerial = findMinSignerSerial(signedData);
    var infos = ASN1Set.getInstance(ASN1Primitive.fromByteArray(
            ASN1OctetString.getInstance(encapContentInfo.getContent()).getOctets()
        )
    );
    var infoList = new ArrayList();
    for (var info : infos) {
      var seq = ASN1Sequence.getInstance(info);
      var oid = ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0));
      if (!oid.on(OidConstants.securityInfoRoot)) {
        continue;
      }
      if (oid.on(OidConstants.chipAuthenticationRoot)
          || oid.on(OidConstants.chipAuthenticationPublicKeyRoot)) {
        infoList.add(ChipAuthenticationInfo.fromSequence(seq));
        continue;
      }
      infoList.add(new ChipAuthenticationInfo(oid, 0, Optional.empty()));
    }
    // The stored encoding is that of the whole object read from the stream, not only of the
    // security infos.
    return new SecurityObject(DataField.of(obj.getEncoded()), signedData, infoList, signerSerial);
  }

  public byte[] getEncoded() {
    return encoded.getBytes();
  }

  public List getSecurityInfos() {
    // Callers get a read-only view of the parsed list.
    return Collections.unmodifiableList(securityInfos);
  }

  public Optional getSignerSerial() {
    return signerSerial;
  }
}
