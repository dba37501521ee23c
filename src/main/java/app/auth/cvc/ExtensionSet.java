/*
 * Parses a set of certificate extensions: tag 5 around a sequence of entries, each tag 19 around a
 * sequence of an OID, an optional integer index and a tagged octet-string value. Entries keep
 * their input order; the list is copied on construction and exposed read-only.
 */
package app.auth.cvc;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ExtensionSet {

    private final List entries;

    /**
     * Copying means later changes to the caller's list do not reach this set.
     */
    private ExtensionSet(List entries) {
        this.entries = new ArrayList(entries);
    }

    public static ExtensionSet parse(ASN1Encodable object) throws IOException {

        ASN1TaggedObject taggedObject = ASN1TaggedObject.getInstance(object);
        EacTags.checkTagNo(taggedObject, 5);

        ASN1Sequence sequence = ASN1Sequence.getInstance(taggedObject.getBaseUniversal(false, BERTags.SEQUENCE));

        // A single malformed entry aborts the whole parse with IOException.
        List entryList = new ArrayList(sequence.size());
        for (ASN1Encodable element : sequence) {
            entryList.add(ExtensionEntry.parse(element));
        }

        return new ExtensionSet(entryList);
    }

    public List getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public static final class ExtensionEntry {

        private final ASN1ObjectIdentifier oid;
        private final ASN1OctetString value;
        /**
         * Null when the entry has two elements.
         */
        private final ASN1Integer uidIndex;

        private ExtensionEntry(ASN1ObjectIdentifier oid, ASN1OctetString value,
                ASN1Integer uidIndex) {
            this.oid = oid;
            this.value = value;
            this.uidIndex = uidIndex;
        }

        static ExtensionEntry parse(ASN1Encodable object) throws IOException {
            return parseEntry(object);
        }

        private static ExtensionEntry parseEntry(ASN1Encodable object) throws IOException {
            ASN1TaggedObject taggedObject = ASN1TaggedObject.getInstance(object);
            EacTags.checkTagNo(taggedObject, 19);

            ASN1Sequence sequence =
                    ASN1Sequence.getInstance(taggedObject.getBaseUniversal(false, BERTags.SEQUENCE));

            ASN1Integer uidIndex = null;

            // Size picks the layout: 2 means [OID, value], 3 means [OID, integer, value]; any
            // other size is rejected.
            switch (sequence.size()) {
            case 2:
                break;
            case 3:
                uidIndex = ASN1Integer.getInstance(sequence.getObjectAt(1));
                break;
            default:
                throw new IOException("Invalid size");
            }

            ASN1ObjectIdentifier oid = ASN1ObjectIdentifier.getInstance(sequence.getObjectAt(0));
            // The value is the last element in both layouts, so one lookup serves both; its tag
            // number is not checked.
            ASN1Encodable octetStringEncodable = sequence.getObjectAt(sequence.size() - 1);
            ASN1TaggedObject octetStringObject = ASN1TaggedObject.getInstance(octetStringEncodable);
            ASN1OctetString value =
                    ASN1OctetString.getInstance(octetStringObject.getBaseUniversal(false, BERTags.OCTET_STRING));

            return new ExtensionEntry(oid, value, uidIndex);
        }

        public ASN1ObjectIdentifier getOid() {
            return oid;
        }

        public ASN1OctetString getValue() {
            return value;
        }
    }
}
