package app.rallalin;

/**
 * <p>
 * PaosTransceiveException class.</p>
 *
 */
public class PaosTransceiveException extends Exception {

   /**
    * <p>
    * Constructor for PaosTransceiveException.</p>
    *
    * @param message a {@link java.lang.String} object.
    * @param cause a {@link java.lang.Exception} object.
    */
   public PaosTransceiveException(String message, Exception cause) {
      // Raised when the HTTP exchange fails, and the controller maps it to a connection result.
      super(message, cause);
   }
}
