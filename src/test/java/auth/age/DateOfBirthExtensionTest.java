/*
 * Builds a DER-encoded auxiliary data object by hand with Bouncy Castle and checks that
 * DateOfBirthExtension reads the date from it. The outer APPLICATION 7 object holds an APPLICATION
 * 19 entry, and that entry's sequence pairs an object identifier with an APPLICATION 19 octet
 * string of eight ASCII digits.
 */
package auth.age;

import card.apdu.DataField;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Optional;

import static org.junit.Assert.assertEquals;

public class DateOfBirthExtensionTest {

    @Test
    public void theAgeVerificationEntryOfTheAuxiliaryDataGivesTheDate() throws Exception {
        var entry = new ASN1EncodableVector();
        entry.add(new ASN1ObjectIdentifier("0.4.0.127.0.7.3.1.4.1"));
        // Passing false makes the tag implicit, so it replaces the OCTET STRING tag; the content
        // is the text of the date in yyyyMMdd form.
        entry.add(new DERTaggedObject(false, BERTags.APPLICATION, 19, new DEROctetString("19900131".getBytes())));
        var auxiliaryData = new DERTaggedObject(false, BERTags.APPLICATION, 7,
                new DERSequence(new DERTaggedObject(false, BERTags.APPLICATION, 19, new DERSequence(entry))));

        var extension = new DateOfBirthExtension(DataField.of(auxiliaryData.getEncoded()));

        // The expected Date is midnight of that day in the JVM's default time zone, because
        // SimpleDateFormat parses in that zone.
        assertEquals(Optional.of(new SimpleDateFormat("yyyyMMdd").parse("19900131")), extension.getDateOfBirthValue());
    }
}
