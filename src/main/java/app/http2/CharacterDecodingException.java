/*
 * Charset decoding failure that keeps its own message and returns it from getMessage, because
 * CharacterCodingException's constructor takes no message.
 */
package app.http2;

import java.nio.charset.CharacterCodingException;

public class CharacterDecodingException extends CharacterCodingException {
  private final String message;

  public CharacterDecodingException(String message) {
    this.message = message;
  }

  @Override
  public String getMessage() {
    return message;
  }
}
