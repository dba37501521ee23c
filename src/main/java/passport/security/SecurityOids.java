/*
 * Holds chipAuthOid, the OID formed by appending arc 2 to OidConstants.chipAuthenticationRoot.
 */
package passport.security;

import oid.OidConstants;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public abstract class SecurityOids {
  public static final ASN1ObjectIdentifier chipAuthOid = OidConstants.chipAuthenticationRoot.branch("2");
}
