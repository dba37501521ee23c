/*
 * Assembles command APDU bytes from values given to the fluent setters, then wraps them in a
 * SimpleCommandApdu with the matching transfer case and response processor. build first sizes the
 * buffer from the data and Le settings, then writes header, Lc with data, and Le in that order.
 * The size helpers and the write helpers must agree, or the buffer overflows or keeps unwritten
 * bytes. Instruction and channel must be set before build, because writeHeader reads both.
 */
package nfc.card;

import card.apdu.SimpleCommandApdu;
import card.apdu.CommandApdu;
import card.apdu.DataField;
import card.apdu.EncodedDate;
import card.apdu.TransferState;
import card.apdu.ResponseProcessor;
import card.apdu.SecureMessagingMode;

import org.bouncycastle.util.encoders.Hex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;

import x9.Slf4jLogger;
import x9.Slf4jLoggers;

/**
 * Provides methods for constructing different types of APDU commands.
 */
public final class CommandApduBuilder {

  private static final Slf4jLogger LOG = Slf4jLoggers.getLogger(CommandApduBuilder.class);

  private ApduInstruction instruction;

  private SecureMessagingMode channelType;

  private boolean extendedLength;

  /**
   * Zero means no Le, a positive value is written as given, and -1 writes Le zero to request the
   * maximum length.
   */
  private short expectedLength;

  private ResponseProcessor responseFormat;

  private EncodedDate commandData;

  /**
   * Lc takes one byte in short form, or three bytes (a zero, then two length bytes) in extended
   * form; 10 data bytes give 11 or 13.
   */
  private int dataFieldLength() {
    if (commandData == null) {
      return 0;
    }

    int lengthByteCount = extendedLength ? 3 : 1;
    return lengthByteCount + commandData.size();
  }

  /**
   * Extended Le takes three bytes when there is no data, but two after an extended Lc because that
   * Lc already carries the leading zero; writeLeValue keeps the same rule.
   */
  private int leFieldLength() {
    if (expectedLength == 0) {
      // no le
      return 0;
    } else if (commandData == null) {
      // receiving data
      if (extendedLength) {
        return 3;
      }
      return 1;
    } else if (extendedLength) {
      // transceiving data, extended
      return 2;
    }
    // transceiving data, fixed length
    return 1;
  }


  /**
   * Four header bytes plus the optional fields; 10 data bytes in short form with Le set give 4 +
   * 11 + 1 = 16.
   */
  private ByteBuffer allocateBuffer(int dataFieldSize, int leFieldSize) {
    var byteCount = 4 + dataFieldSize + leFieldSize;
    return ByteBuffer.allocate(byteCount)
        .order(ByteOrder.BIG_ENDIAN);
  }

  /**
   * Maps whether data and Le are present onto the four ISO 7816 cases; expectedLength -1 counts as
   * expecting a reply.
   */
  private TransferState determineApduCase() {
    if (commandData == null) {
      if (expectedLength == 0) {
        return TransferState.NO_DATA;
      }
      return TransferState.RECEIVING_DATA;
    } else if (expectedLength == 0) {
      return TransferState.SENDING_DATA;
    }
    return TransferState.TRANSCEIVING_DATA;
  }

  /** adds the value of received parameter 'commandData' in a ByteBuffer object format */
  private void writeData(ByteBuffer buffer) {
    if (commandData != null) {
      var dataBytes = commandData.getBytes();
      if (extendedLength) {
        // Extended Lc is a zero byte followed by the length as two big-endian bytes.
        buffer.put((byte) 0)
            .putShort((short) dataBytes.length);
      } else {
        buffer.put((byte) dataBytes.length);
      }
      buffer.put(dataBytes);
    }
  }

  private void writeHeader(ByteBuffer buffer) {
    // The class byte comes from the secure messaging mode, so the same instruction can be sent
    // plain or protected by changing only the channel.
    buffer.put(channelType.getValue())
        .put(instruction.getCla())
        .put(instruction.getIns())
        .put(instruction.getP1());
  }

  private void writeLe(ByteBuffer buffer) {
    if (expectedLength > 0) {
      writeLeValue(buffer, expectedLength);
    } else if (expectedLength == -1) {
      writeLeValue(buffer, (short) 0);
    }
  }

  private void writeLeValue(ByteBuffer buffer, short le) {
    if (extendedLength) {
      // Without data no Lc comes first, so an extended Le needs its own leading zero.
      if (commandData == null) {
        buffer.put((byte) 0);
      }
      buffer.putShort(le);
    } else {
      buffer.put((byte) le);
    }
  }

 

  /**
   * The three writes fill the buffer exactly in APDU order, and its backing array becomes the
   * command bytes.
   */
  public CommandApdu build() {
    int dataFieldLength = dataFieldLength();
    int leFieldLength = leFieldLength();

    ByteBuffer buffer = allocateBuffer(dataFieldLength, leFieldLength);

    // Header
    writeHeader(buffer);

    // Lc & Data
    writeData(buffer);

    // Le
    writeLe(buffer);

    byte[] apduBytes = buffer.array();

    var builderChannel = channelType;
    var builderInstruction = instruction;
    var type = determineApduCase();

    LOG.s("Creating apdu with cla {}, ins {}, case {}, extendedLength {}, apdu bytes {}",
        new Object[] {
            builderChannel,
            builderInstruction,
            type,
            extendedLength,
            Hex.toHexString(apduBytes)});

    return SimpleCommandApdu
        .builder()
        .extendedLength(extendedLength)
        .apduCase(type)
        .cla(builderChannel)
        .bytes(DataField.of(apduBytes))
        .responseHandler(responseFormat)
        .build();
  }

  public CommandApduBuilder setChannel(SecureMessagingMode channel) {
    this.channelType = channel;
    return this;
  }

  /**
   * Null is rejected; to send no data, leave setData uncalled so commandData stays null and a
   * no-data case is chosen.
   */
  public CommandApduBuilder setData(EncodedDate commandData) {
    this.commandData = Objects.requireNonNull(commandData);
    return this;
  }
  
  public CommandApduBuilder enableExtendedLength() {
    this.extendedLength = true;
    return this;
  }

  public CommandApduBuilder setInstruction(ApduInstruction instruction) {
    this.instruction = instruction;
    return this;
  }

  /**
   * See expectedLength for the meaning of 0 and -1.
   */
  public CommandApduBuilder setExpectedLength(short expectedLength) {
    this.expectedLength = expectedLength;
    return this;
  }

  public CommandApduBuilder setResponseFormat(ResponseProcessor responseFormat) {
   this.responseFormat = responseFormat;
   return this;
  }
}
