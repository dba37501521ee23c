package app.rallalin;

/**
 * <p>
 * PaosException class.</p>
 *
 */
public class PaosException extends Exception {
   /**
    * <p>
    * Constructor for PaosException.</p>
    *
    * @param message a {@link java.lang.String} object.
    * @param e a {@link java.lang.Exception} object.
    */
   public PaosException(String message, Exception e) {
      // Checked failure of a PAOS step. The controller maps it to
      // TRUSTED_CHANNEL_ESTABLISHMENT_FAILED at start and to CLIENT_ERROR during EAC.
      super(message, e);
   }

   /**
    * <p>
    * Constructor for PaosException.</p>
    *
    * @param message a {@link java.lang.String} object.
    */
   public PaosException(String message) {
      super(message);
   }
}
