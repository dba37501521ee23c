package oids;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * PACE protocol identifiers with generic mapping over ECDH, AES-CBC and CMAC (BSI TR-03110).
 */
public final class PaceOids {
    private static final ASN1ObjectIdentifier ECDH_GM = new ASN1ObjectIdentifier("0.4.0.127.0.7.2.2.4.2");
    public static final ASN1ObjectIdentifier AES_128 = ECDH_GM.branch("2");
    public static final ASN1ObjectIdentifier AES_192 = ECDH_GM.branch("3");
    public static final ASN1ObjectIdentifier AES_256 = ECDH_GM.branch("4");

    private PaceOids() {
    }
}
