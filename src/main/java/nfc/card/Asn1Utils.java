package nfc.card;

import card.apdu.DataProcessException;
import card.apdu.ApduResponse;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;

import lombok.SneakyThrows;

public abstract class Asn1Utils {

	/**
	 * Parses the response data as one ASN.1 object and returns it as a tagged object. A response
	 * without data throws DataProcessException.
	 */
	@SneakyThrows
	public static ASN1TaggedObject parseTaggedObject(ApduResponse responseApdu) {
		var taggedObjectBytes = (byte[]) responseApdu.getData()
				.orElseThrow(() -> new DataProcessException("Missing data"));
		return ASN1TaggedObject.getInstance(ASN1Primitive.fromByteArray(taggedObjectBytes));
	}
}
