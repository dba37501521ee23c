package oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Object identifiers of the eID card's security infos (BSI TR-03110).
 */
public final class OidConstants {
    /** bsi-de protocols smartcard: parent of every card security info. */
    public static final ASN1ObjectIdentifier securityInfoRoot = new ASN1ObjectIdentifier("0.4.0.127.0.7.2.2");
    /** id-PK: chip authentication public keys. */
    public static final ASN1ObjectIdentifier chipAuthenticationPublicKeyRoot = securityInfoRoot.branch("1");
    /** id-TA: terminal authentication. */
    public static final ASN1ObjectIdentifier TERMINAL_INFO_OID = securityInfoRoot.branch("2");
    public static final ASN1ObjectIdentifier TERMINAL_AUTHENTICATION = TERMINAL_INFO_OID;
    /** id-CA: chip authentication. */
    public static final ASN1ObjectIdentifier chipAuthenticationRoot = securityInfoRoot.branch("3");
    /** id-PACE. */
    public static final ASN1ObjectIdentifier SECURITY_INFO_OID = securityInfoRoot.branch("4");
    public static final ASN1ObjectIdentifier PROTOCOL_OID = SECURITY_INFO_OID;
    /** id-SecurityObject: content type of EF.CardSecurity. */
    public static final ASN1ObjectIdentifier securityObjectType = new ASN1ObjectIdentifier("0.4.0.127.0.7.3.2.1");

    private OidConstants() {
    }
}
