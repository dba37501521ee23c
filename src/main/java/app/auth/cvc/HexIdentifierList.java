/*
 * Reads a stream of tagged objects and, from each one tagged 1, collects an octet string under tag
 * 15 as an upper-case hex string. Objects with other tag numbers are skipped. contains upper-cases
 * its argument too, so lookups ignore letter case.
 */
package app.auth.cvc;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.util.Strings;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class HexIdentifierList {

    private final List identifiers;

    private HexIdentifierList(List identifiers) {
        this.identifiers = identifiers;
    }

    public static HexIdentifierList parse(ASN1InputStream asn1InputStream) throws IOException {
        List identifiers = new ArrayList<>();

        // Loops while the stream reports bytes available, consuming one object per pass.
        while (asn1InputStream.available() > 0) {
            ASN1TaggedObject object = ASN1TaggedObject.getInstance(asn1InputStream.readObject());

            if (object.getTagNo() == 1) {
                ASN1TaggedObject taggedPrimitive;
                // Tag 1 content is either a sequence, of which only the first element is used, or
                // the tag-15 object itself.
                if (object.getBaseObject() instanceof ASN1Sequence) {
                    ASN1Sequence sequence =
                            ASN1Sequence.getInstance(object.getBaseUniversal(false, BERTags.SEQUENCE));

                    taggedPrimitive = ASN1TaggedObject.getInstance(sequence.getObjectAt(0));
                } else {
                    taggedPrimitive = ASN1TaggedObject.getInstance(object.getBaseObject());
                }
                EacTags.checkTagNo(taggedPrimitive, 15);
                // Example: octets {0x0A, 0xBC} are stored as "0ABC", and contains("0abc") then
                // returns true.
                identifiers.add(
                        Strings.toUpperCase(
                                Hex.toHexString(
                                        ASN1OctetString
                                                .getInstance(taggedPrimitive.getBaseUniversal(false, BERTags.OCTET_STRING))
                                                .getOctets())));
            }
        }

        return new HexIdentifierList(identifiers);
    }

    public boolean contains(String identifier) {
        return identifiers.contains(Strings.toUpperCase(identifier));
    }

}
