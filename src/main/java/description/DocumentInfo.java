/*
 * Parses an encoded CertificateDescription once into its text fields and the list of hashes under
 * tag 7, and keeps a copy of the input bytes for getDescriptionData. fromBytes is the only way to
 * build an instance. Each getter then reads the array slot named by its tag constant, so a field
 * missing from the encoding reads as null.
 */
package description;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;

import card.apdu.DataField;
import card.apdu.EncodedDate;

/**
 * The terminal's CertificateDescription (TR-03110): a SEQUENCE of the description type OID and
 * explicitly tagged fields: [1] issuer name, [2] issuer URL, [3] subject name, [4] subject URL,
 * [5] terms of usage and [7] the set of SHA-256 hashes of the service's TLS certificates. The encoded bytes are kept, since the terminal certificate
 * carries their hash.
 */
public final class DocumentInfo {

    private static final int ISSUER_NAME = 1;
    private static final int ISSUER_URL = 2;
    private static final int SUBJECT_NAME = 3;
    private static final int SUBJECT_URL = 4;
    private static final int TERMS_OF_USAGE = 5;
    private static final int COMM_CERTIFICATES = 7;

    private final EncodedDate descriptionData;
    private final String[] texts;
    private final List<EncodedDate> certificateHashes;

    private DocumentInfo(EncodedDate descriptionData, String[] texts, List<EncodedDate> certificateHashes) {
        this.descriptionData = descriptionData;
        this.texts = texts;
        this.certificateHashes = certificateHashes;
    }

    public static DocumentInfo fromBytes(byte[] encoded) throws IOException {
        // Sized 7 so that each tag from 0 to 6 has its own slot, indexed by tag number; for
        // example, a subject name under [3] lands in texts[3].
        String[] texts = new String[COMM_CERTIFICATES];
        List<EncodedDate> hashes = new ArrayList<>();
        try {
            ASN1Sequence sequence = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(encoded));
            for (ASN1Encodable element : sequence) {
                // Untagged elements, such as the leading type OID, carry no field and are passed
                // over.
                if (!(element instanceof ASN1TaggedObject)) {
                    continue;
                }
                ASN1TaggedObject tagged = (ASN1TaggedObject) element;
                ASN1Encodable value = tagged.getExplicitBaseObject();
                // A text tag whose value is not a string leaves its slot null, and a repeated tag
                // overwrites the earlier value.
                if (tagged.getTagNo() < COMM_CERTIFICATES && value instanceof ASN1String) {
                    texts[tagged.getTagNo()] = ((ASN1String) value).getString();
                } else if (tagged.getTagNo() == COMM_CERTIFICATES) {
                    // Each member of the set must be an octet string; anything else throws
                    // IllegalArgumentException, which becomes the IOException below.
                    for (ASN1Encodable hash : ASN1Set.getInstance(value)) {
                        hashes.add(DataField.of(ASN1OctetString.getInstance(hash).getOctets()));
                    }
                }
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Bouncy Castle's getInstance and tagged-object accessors report malformed structure
            // as these unchecked exceptions; wrapping them gives callers one checked IOException
            // for bad input.
            throw new IOException("Invalid CertificateDescription", e);
        }
        // The clone keeps later changes to the caller's array out of the stored bytes.
        return new DocumentInfo(DataField.of(encoded.clone()), texts, hashes);
    }

    public EncodedDate getDescriptionData() {
        return descriptionData;
    }

    public Collection<EncodedDate> getCertificateHashes() {
        return certificateHashes;
    }

    public String getSubjectUrl() {
        return texts[SUBJECT_URL];
    }

    public String getSubjectName() {
        return texts[SUBJECT_NAME];
    }

    public String getIssuerName() {
        return texts[ISSUER_NAME];
    }

    public String getIssuerUrl() {
        return texts[ISSUER_URL];
    }

    /** The terms of usage when they are plain text, else null. */
    public String getTermsOfUsage() {
        return texts[TERMS_OF_USAGE];
    }
}
