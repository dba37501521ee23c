package app.card.callbacks;

import stopRecorders.CardChannel;

/**
 * An interface to write commands to the card.
 */
public interface CardCommandWriter {

  /**
   * Writes to the card with two byte values.
   *
   * @param channel the card channel to be used
   */
  void writeParams2(CardChannel channel, int one, byte two, byte in);

  /**
   * Writes to the card with four byte values.
   *
   * @param channel the card channel to be used
   */
  void writeParams4(CardChannel channel, int one, byte two, byte in, byte out, byte next);

  /**
   * Writes to the card with one byte value.
   *
   * @param channel the card channel to be used
   */
  void writeParams1(CardChannel channel, int one, byte three);

  /**
   * Writes to the card with three byte values.
   *
   * @param channel the card channel to be used
   */
  void writeParams3(CardChannel channel, int one, byte two, byte in, byte four);
}
