/*
 * Holds the fixed header bytes for each card command the package sends. CommandApduBuilder writes
 * the three bytes of a constant directly after the class byte it takes from the secure messaging
 * mode, so they fill header positions two, three and four in the order cla, ins, p1.
 */
package nfc.card;

public enum ApduInstruction {

  SELECT_MASTERFILE((byte) 0xA4, (byte) 0x00, (byte) 0x0C),

  SELECT_EF((byte) 0xA4, (byte) 0x02, (byte) 0x0C),
  
  SELECT_DF((byte) 0xA4, (byte) 0x04, (byte) 0x0C),

  RESET_RETRY_COUNTER_CHANGE_PIN((byte) 0x2C, (byte) 0x02, (byte) 0x03),

  RESET_RETRY_COUNTER_UNBLOCK_PIN((byte) 0x2C, (byte) 0x03, (byte) 0x03),

  PACE_MSE_SET_AT((byte) 0x22, (byte) 0xC1, (byte) 0xA4),

  TA_MSE_SET_AT((byte) 0x22, (byte) 0x81, (byte) 0xA4),

  CA_MSE_SET_AT((byte) 0x22, (byte) 0x41, (byte) 0xA4),

  CA_MSE_SET_KAT((byte) 0x22, (byte) 0x41, (byte) 0xA6),

  GENERAL_AUTHENTICATE((byte) 0x86, (byte) 0x00, (byte) 0x00),

  MSE_SET_DST((byte) 0x22, (byte) 0x81, (byte) 0xB6),

  GET_CHALLENGE((byte) 0x84, (byte) 0x00, (byte) 0x00),

  EXTERNAL_AUTHENTICATE((byte) 0x82, (byte) 0x00, (byte) 0x00),

  PSO_VERIFY_CERTIFICATE((byte) 0x2A, (byte) 0x00, (byte) 0xBE);


  /**
   * Written as the second header byte; for example SELECT_EF puts 0xA4 there, then 0x02 and 0x0C.
   */
  private final byte cla;

  private final byte ins;

  private final byte p1;

  /**
   * Package-private, so only classes in nfc.card can read the header bytes.
   */
  byte getCla() {
    return cla;
  }

  byte getIns() {
    return ins;
  }

  byte getP1() {
    return p1;
  }

  ApduInstruction(byte cla, byte ins, byte p1) {
    this.cla = cla;
    this.ins = ins;
    this.p1 = p1;
  }
}
