/*
 * Encodes and decodes secure messaging data objects as implicitly tagged octet strings, so the tag
 * byte is the context-specific class plus the tag number. Example: encode(0x19, 90 00) gives 99 02
 * 90 00.
 */
package dataobjects;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;

import java.io.IOException;

/**
 * Secure messaging data objects: context-specific, primitive, tag number and octets.
 */
final class SmDataObject {
    private SmDataObject() {
    }

    static byte[] encode(int tagNo, byte[] value) {
        try {
            return new DERTaggedObject(false, tagNo, new DEROctetString(value)).getEncoded();
        } catch (IOException e) {
            // The exception is wrapped unchecked so that callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    static byte[] read(ASN1Primitive primitive, int tagNo) {
        // Throws when the primitive is not a context-specific object with this tag number.
        ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(primitive, BERTags.CONTEXT_SPECIFIC, tagNo);
        // false reads the content as an implicitly tagged octet string, matching how encode writes
        // it.
        return ASN1OctetString.getInstance(tagged, false).getOctets();
    }
}
