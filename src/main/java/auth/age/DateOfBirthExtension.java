/*
 * Parses a tagged ASN.1 extension that may carry a date of birth, keeping the original tagged
 * object for re-encoding. The constructor unwraps the outer object, walks its sequence of tagged
 * entries and compares each entry's leading object identifier with DATE_OF_BIRTH_OID; a matching
 * entry goes to parseDateOfBirth. The result is exposed as an Optional that is empty when no entry
 * matched.
 */
package auth.age;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import java.util.Optional;
import card.apdu.EncodedDate;
import app.auth.cvc.EacTags;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class DateOfBirthExtension implements ASN1Encodable {

  private static final ASN1ObjectIdentifier DATE_OF_BIRTH_OID = new ASN1ObjectIdentifier(
      "0.4.0.127.0.7.3.1.4.1");

  private final ASN1TaggedObject taggedObject;
  private Date dateOfBirth;

  public DateOfBirthExtension(@NonNull EncodedDate encodedData) throws IOException {
    this.taggedObject = ASN1TaggedObject.getInstance(encodedData.getBytes());
    // The outer object is passed to EacTags.checkTagNo with 7 before its contents are read, and
    // each entry below with 19.
    EacTags.checkTagNo(this.taggedObject, 7);
    var encodedSequence = taggedObject.getBaseUniversal(false, BERTags.SEQUENCE);
    var seq = ASN1Sequence.getInstance(encodedSequence);
    // Stays null when no entry carries the date-of-birth identifier; if several do, the last one
    // parsed wins.
    this.dateOfBirth = null;
    for (var elem : seq.toArray()) {
      var entry = ASN1TaggedObject.getInstance(elem);
      EacTags.checkTagNo(entry, 19);

      var entrySequence = ASN1Sequence.getInstance(entry.getBaseUniversal(false, BERTags.SEQUENCE));
      var oid = ASN1ObjectIdentifier.getInstance(entrySequence.getObjectAt(0));

      if (Objects.equals(oid, DATE_OF_BIRTH_OID)) {
        this.dateOfBirth = parseDateOfBirth(entrySequence);
      }
    }
  }

  private Date parseDateOfBirth(ASN1Sequence seq) throws IOException {
    var dateObject = ASN1TaggedObject.getInstance(seq.getObjectAt(1));
    EacTags.checkTagNo(dateObject, 19);

    // The pattern expects eight digits, year then month then day, and the resulting Date is taken
    // in the device's default time zone.
    @SuppressLint("SimpleDateFormat") DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    try {
      return format.parse(
          new String(ASN1OctetString.getInstance(dateObject.getBaseUniversal(false, BERTags.OCTET_STRING)).getOctets(),
              StandardCharsets.ISO_8859_1));
    } catch (ParseException e) {
      // Malformed date text surfaces as IOException, the same failure type the constructor
      // declares for a malformed structure.
      throw new IOException("Failed to parse age verification date of birth", e);
    }
  }

  public Optional getDateOfBirthValue() {
    return Optional.ofNullable(dateOfBirth);
  }

  @Override
  public ASN1Primitive toASN1Primitive() {
    return taggedObject;
  }

}
