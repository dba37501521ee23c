package nfc.card;

import card.apdu.ResponseApdu;

import java.util.Optional;

import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import x9.Slf4jLogger;
import x9.Slf4jLoggers;

/**
 * Splits a raw card reply into its trailing two-byte status word and the data before it, the form
 * the response handlers consume.
 */
public abstract class ResponseParser {

  private static final Slf4jLogger LOG = Slf4jLoggers.getLogger(ResponseParser.class);

  /**
   * Parses the response of a nfc card and returns a ResponseApdu object.
   */
  public static ResponseApdu parse(byte[] bytes) throws IOException {

    // Null and too-short replies raise IOException, which IsoDepCardConnection treats as a link
    // failure and answers with a reset.
    if (bytes == null) {
      throw new IOException("Bytes is null");
    }
    if (bytes.length < 2) {
      throw new IOException("Invalid size of bytes");
    }

    LOG.f("Parsing response apdu: {}", Hex.toHexString(bytes));

    // The last two bytes are read big-endian into a short, so status 90 00 yields 0x9000, which is
    // negative as a short.
    var builder = ResponseApdu.builder()
        .statusWord(ByteBuffer
            .allocate(2)
            .put(bytes[bytes.length - 2])
            .put(bytes[bytes.length - 1])
            .getShort(0));

    // The data is copied without the status bytes; a two-byte reply gets an empty Optional, which
    // BinaryFileReader takes as the end of data.
    if (bytes.length > 2) {
      return builder.data(Optional.of(Arrays.copyOfRange(bytes, 0, bytes.length - 2))).build();
    }
    return builder.data(Optional.empty()).build();
  }

}
