package app.card.callbacks;

import stopRecorders.CardChannel;

/**
 * An interface to read bytes from the card.
 */
public interface CardByteReader {

  /**
   * Reads one byte from the card.
   *
   * @param channel the card channel to be used
   * @param offset  the offset on the card
   * @return one single byte
   */
  byte readByte(CardChannel channel, int offset);
}
