/*
 * Unchecked exception that carries only a message describing an initialization failure.
 */
package util.lazy;

public final class InitializationException extends RuntimeException {
   public InitializationException(String message) {
      super(message);
   }
}
