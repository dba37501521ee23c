/*
 * Response to a batch of card commands. On top of the result fields, it stores each response APDU
 * as one hex string, in list order.
 */
package eac.response;

import java.util.Optional;
import result.Result;
import card.apdu.ResponseApdu;

import org.bouncycastle.util.encoders.Hex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class TransmitResponse extends ResultResponse {

  private TransmitResponse(Result result, Collection<ResponseApdu> responseApdus) {
    super(result);
    final Collection<String> encodedApdus = new ArrayList<>(responseApdus.size());

    for (ResponseApdu rApdu : responseApdus) {
      encodedApdus.add(encodeApdu(rApdu));
    }
    responseFields.put("outputAPDUs", encodedApdus);
  }

  private String encodeApdu(ResponseApdu responseApdu) {
    // The mask keeps the low 16 bits, and toHexString drops leading zeros. For example, data 0A
    // with status 0x9000 gives 0a9000, while status 0x0123 alone gives 123.
    final String rapduStr = Integer.toHexString(responseApdu.getStatusWord() & 0xFFFF);

    final Optional<byte[]> tmpbytes = responseApdu.getData();
    if (tmpbytes.isPresent()) {
      return Hex.toHexString(tmpbytes.get()) + rapduStr;
    } else {
      return rapduStr;
    }
  }

  static TransmitResponse create(Result result, List<ResponseApdu> responseApdus) {
    return new TransmitResponse(result, responseApdus);
  }
}
