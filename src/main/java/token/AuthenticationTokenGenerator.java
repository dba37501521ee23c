/*
 * Computes the token with one MacCalculator, built from kMac in the constructor and reused for
 * every generate call, over the DER encoding of the protocol OID and the given public key.
 */
package token;

import app.auth.asn1.EncodedBlock;
import crypto.MacCalculator;
import card.apdu.DataField;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.IOException;

/**
 * PACE authentication token: CMAC with KMac over the public key data object
 * 7F49 { 06 protocol OID, 86 public point } of the other side's ephemeral key.
 */
public class AuthenticationTokenGenerator {
    private final MacCalculator mac;

    public AuthenticationTokenGenerator(KeyParameter kMac) {
        this.mac = new MacCalculator(kMac);
    }

    public EncodedBlock generate(ASN1ObjectIdentifier oid, ECPublicKeyParameters publicKey) {
        ASN1EncodableVector content = new ASN1EncodableVector();
        content.add(oid);
        // getEncoded(false) gives the uncompressed point, 04 followed by X and Y; implicit context
        // tag 6 makes it the 86 object.
        content.add(new DERTaggedObject(false, 6, new DEROctetString(publicKey.getQ().getEncoded(false))));
        try {
            // Implicit application tag 0x49 on the constructed sequence yields the 7F49 header,
            // and the MAC runs over this whole encoding.
            byte[] keyObject = new DERTaggedObject(false, BERTags.APPLICATION, 0x49, new DERSequence(content)).getEncoded();
            return new EncodedBlock(mac.calculate(DataField.of(keyObject)));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot encode public key data object", e);
        }
    }
}
