package app.rallalin;

import java.util.Optional;

import messages.StartPaosResponse;

/**
 * The server's answer was not the expected message. When it was a StartPAOSResponse instead, that
 * reply is carried so that the run can still be evaluated.
 */
public class PaosResponseException extends Exception {

   private final StartPaosResponse startPaosReply;

   public PaosResponseException(String message, StartPaosResponse startPaosReply, Exception cause) {
      super(message, cause);
      this.startPaosReply = startPaosReply;
   }

   public PaosResponseException(String message, Exception cause) {
      this(message, null, cause);
   }

   public Optional<StartPaosResponse> getStartPaosReply() {
      return Optional.ofNullable(startPaosReply);
   }
}
