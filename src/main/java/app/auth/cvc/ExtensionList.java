/*
 * Holds the elements of an extension list under application tag 28. parse accepts two content
 * shapes, and toASN1Primitive writes the elements back as an implicitly tagged sequence.
 */
package app.auth.cvc;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DLSequence;

import java.io.IOException;

public final class ExtensionList implements ASN1Encodable {

    private final ASN1EncodableVector elements;

    public ExtensionList(ASN1EncodableVector elements) {
        this.elements = elements;
    }

    public static ExtensionList parse(ASN1TaggedObject object) throws IOException {
        EacTags.checkTagNo(object, 28);

        ASN1EncodableVector list = new ASN1EncodableVector();

        // Either the content is already a sequence, whose elements are copied, or it is a run of
        // encoded objects, read one by one from its encoding until the stream returns null.
        if (object.getBaseObject() instanceof ASN1Sequence) {
            ASN1Sequence sequence = ASN1Sequence.getInstance(object.getBaseUniversal(false, BERTags.SEQUENCE));
            for (ASN1Encodable element : sequence) {
                list.add(element);
            }
        } else {
            try (ASN1InputStream asn1InputStream = new ASN1InputStream(object.getBaseObject().getEncoded())) {
                ASN1Primitive o;
                while ((o = asn1InputStream.readObject()) != null) {
                    list.add(o);
                }
            }
        }

        return new ExtensionList(list);
    }

    /**
     * Returns a new vector holding the same element references, so adding to it leaves this list
     * unchanged.
     */
    public ASN1EncodableVector toVector() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (int i = 0; i < elements.size(); i++) {
            v.add(elements.get(i));
        }
        return v;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return new DERTaggedObject(false, BERTags.APPLICATION, 28, new DLSequence(elements));
    }

}
