/*
 * Reads a whole transparent file from the card by sending READ BINARY commands over the given
 * CommandProcessor until a reply carries no data. It appends each reply, then hands the collected
 * bytes to a caller-supplied mapper. Only the first read names the file, by its short identifier;
 * later reads give only an offset.
 */
package nfc.card;

import card.apdu.SimpleCommandApdu;
import card.apdu.DataProcessException;
import card.apdu.CommandProcessor;
import card.apdu.DataField;
import card.apdu.TransferState;
import card.apdu.ApduResponse;
import card.apdu.SecureMessagingMode;

import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import x9.Slf4jLogger;
import x9.Slf4jLoggers;

public class BinaryFileReader {

  private static final Slf4jLogger LOG = Slf4jLoggers.getLogger(BinaryFileReader.class);

  private static final byte[] EMPTY_BYTES = new byte[0];

  private final CommandProcessor transceiver;

  public BinaryFileReader(CommandProcessor transceiver) {
    this.transceiver = transceiver;
  }

  private byte[] buildReadApdu(byte efCode, short offset) {
    var buffer = ByteBuffer.allocate(5);
    // CLA and INS (READ BINARY)
    buffer.put((byte) 0x00)
        .put((byte) 0xB0);

    // At offset zero the top bit of P1 marks it as holding the short file identifier, and P2 zero
    // is the start offset; efCode 0x1E gives P1 0x9E.
    if (offset == 0) {
      buffer.put((byte) ((efCode | 0b10000000) & 0xFF));
      buffer.put((byte) 0x00);
    } else {
      // Later reads write the offset big-endian into P1 and P2, so offset 300 becomes 0x01 0x2C.
      buffer.putShort(offset);
    }

    // Le zero asks the card for as many bytes as a short response allows.
    buffer.put((byte) 0x00);

    return buffer.array();
  }

  private byte[] extractData(ApduResponse res) {
    // A reply without data becomes an empty array, which readAll takes as the end of the file.
    return (byte[]) res.getData().orElse(EMPTY_BYTES);
  }

  private byte[] transceiveRead(byte efCode, short offset) throws DataProcessException {
    var command = buildReadApdu(efCode, offset);
    LOG.f("File Reader APDU: {}", Hex.toHexString(command));
    return (byte[]) transceiver.process(SimpleCommandApdu.builder()
            .extendedLength(false)
            .apduCase(TransferState.RECEIVING_DATA)
            .cla(SecureMessagingMode.PLAIN)
            .bytes(DataField.of(command))
            .responseHandler((ApduResponse responseApdu) -> extractData(responseApdu))
            .build());
  }

  public interface ResultMapper {

    Object map(byte[]  content) throws DataProcessException;

  }

  /**
   * Each read's offset is the number of bytes collected so far, so reads advance by whatever
   * length the card returned. An empty first reply ends in DataProcessException, and the mapper
   * runs only on a non-empty result.
   */
  public Object readAll(byte efCode, ResultMapper mapper) throws DataProcessException {
    try (var byteArrayOutputStream = new ByteArrayOutputStream()) {
      var readBytes = transceiveRead(efCode, (short) byteArrayOutputStream.size());
      while (readBytes.length > 0) {
        byteArrayOutputStream.write(readBytes);
        readBytes = transceiveRead(efCode, (short) byteArrayOutputStream.size());
      }
      if (byteArrayOutputStream.size() > 0) {
        return mapper.map(byteArrayOutputStream.toByteArray());
      } else {
        throw new DataProcessException("Missing data");
      }
    } catch (IOException e) {
      // ByteArrayOutputStream.write(byte[]) and close declare IOException, which is rethrown here
      // as DataProcessException.
      throw new DataProcessException("Failed to read binary data", e);
    }
  }
}
