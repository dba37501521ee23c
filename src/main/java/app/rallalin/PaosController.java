/*
 * Runs the whole PAOS flow and condenses it into one PaosResult. It starts the trusted channel
 * through StartPaosHandler and runs EAC on the resulting session. It then either finishes
 * DidAuthenticate with the EAC result or, when EAC failed, sends an error result so the server can
 * close the exchange. ResultEvaluator combines any early failure with the server's final
 * StartPaosResponse. Failures before the channel exists return at once; later failures store a
 * provisional result in prePaosResult, which the outer handlers keep in preference to generic
 * connection or client errors.
 */
package app.rallalin;

import java.util.Optional;

import messages.StartPaosResponse;

import card.apdu.CardConnectionException;
import card.apdu.ExtendedLengthNotSupportedException;
import eac.PaosContextView;
import eid.client.StopRequestedException;
import eid.client.StoppableProcess.StopCondition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * PaosController.</p>
 *
 */
public class PaosController extends StopCondition {

   private static final Logger LOGGER = LoggerFactory.getLogger(PaosController.class);

   private final EacHandler eacHandler;
   private final DidAuthenticateHandler didAuthenticateHandler;
   private final StartPaosHandler startPaosHandler;
   private final ResultEvaluator resultEvaluator;

   /**
    * <p>
    * Constructor for PaosController.</p>
    *
    * @param context a {@link eac.PaosContextView} object.
    */
   public PaosController(PaosContextView context) {
      super(context.getProcessContext().getProcess());
      this.eacHandler = new EacHandler(context);
      this.didAuthenticateHandler = new DidAuthenticateHandler(context);
      this.startPaosHandler = new StartPaosHandler(context);
      this.resultEvaluator = new ResultEvaluator(context);
   }

   /**
    * Returns the EacSession created while starting PAOS; every later message goes through it, so
    * message IDs keep chaining.
    */
   EacSession extractEac1(StartPaosHandler.Result startPaosSession) {
      return startPaosSession.getSession();
   }

   /**
    * <p>
    * performPaos.</p>
    *
    * @return a {@link app.rallalin.PaosResult} object.
    */
   public PaosResult performPaos() {
      // Null means no specific failure has been recorded yet; the outer catch blocks test for this
      // before falling back to generic results.
      PaosResult prePaosResult = null;
      // Set only after DidAuthenticate finishes without the card being lost; ResultEvaluator
      // returns OK only when this is true.
      boolean isEac1Successful = false;
      try {
         StartPaosResponse startPaosResponse;
         try {
            StartPaosHandler.Result startPaosSession;
            try {
               // No channel exists yet, so a transport failure here maps to
               // CONNECTION_ESTABLISHMENT_ERROR rather than the later CONNECTION_ERROR.
               startPaosSession = this.startPaosHandler.startPaos();
            } catch (PaosTransceiveException transceive) {
               LOGGER.error("Failed to transceive PAOS message", transceive);
               return PaosResult.CONNECTION_ESTABLISHMENT_ERROR;
            } catch (PaosException error) {
               LOGGER.error("PAOS failed", error);
               return PaosResult.TRUSTED_CHANNEL_ESTABLISHMENT_FAILED;
            }

            LOGGER.info("Trusted Channel established");
            Optional<EacResult> didAuthenticateInputType;

            try {
               LOGGER.info("Starting EAC");
               // EAC failures do not abort the run: each catch records a specific result and
               // leaves the Optional empty, so the server still receives an error reply below.
               EacResult eacResult = this.eacHandler.performEac(startPaosSession);
               didAuthenticateInputType = Optional.of(eacResult);
               LOGGER.info("EAC successful");
            } catch (ExtendedLengthNotSupportedException e) {
               LOGGER.error("Extended Length not supported by device", e);
               prePaosResult = PaosResult.EL_NOT_SUPPORTED;
               didAuthenticateInputType = Optional.empty();
            } catch (PaosException e) {
               LOGGER.error("PAOS failed", e);
               prePaosResult = PaosResult.CLIENT_ERROR;
               didAuthenticateInputType = Optional.empty();
            } catch (CardConnectionException e) {
               LOGGER.error("Card lost during irrepeatable phase", e);
               prePaosResult = PaosResult.CARD_UNRECOVERABLY_LOST;
               didAuthenticateInputType = Optional.empty();
            }

            if (didAuthenticateInputType.isPresent()) {
               startPaosResponse = this.didAuthenticateHandler.finish(this.extractEac1(startPaosSession), didAuthenticateInputType.get());
               // A lost card still lets the server reply be evaluated, but isEac1Successful stays
               // false, so the evaluator returns CARD_UNRECOVERABLY_LOST.
               if (didAuthenticateHandler.isCardLost()) {
                  prePaosResult = PaosResult.CARD_UNRECOVERABLY_LOST;
               } else {
                  isEac1Successful = true;
               }
            } else {
               LOGGER.warn("EAC was not successful, sending DidAuthenticate with error (possible PAOS Result: {})", prePaosResult);
               startPaosResponse = this.extractEac1(startPaosSession).sendStartPaos();
            }
         } catch (PaosResponseException error) {
            LOGGER.info("Failed to parse PAOS Message during EAC, trying to parse early StartPaosResponse from server");
            // Uses a StartPaosResponse the server sent early, if the exception carries one;
            // otherwise the same exception is rethrown and handled by the outer catch.
            startPaosResponse = error.getStartPaosReply().orElseThrow(() -> error);
         }
         LOGGER.info("Determining final result for PAOS");
         // Example: EAC throws ExtendedLengthNotSupportedException, so prePaosResult is
         // EL_NOT_SUPPORTED and isEac1Successful is false; the evaluator then returns
         // EL_NOT_SUPPORTED whatever the server's result.
         prePaosResult = this.resultEvaluator.evaluate(prePaosResult, isEac1Successful, startPaosResponse);
      } catch (StopRequestedException stopException) {
         LOGGER.info("PAOS stopped", stopException);
         prePaosResult = PaosResult.STOPPED;
      } catch (PaosTransceiveException transceive) {
         LOGGER.error("Failed to transceive PAOS message", transceive);
         // A transport failure after an EAC failure keeps the earlier specific result; for
         // example, a lost card followed by a failed sendStartPaos still yields
         // CARD_UNRECOVERABLY_LOST.
         prePaosResult = prePaosResult != null ? prePaosResult : PaosResult.CONNECTION_ERROR;
      } catch (PaosResponseException error) {
         LOGGER.error("Failed to parse PAOS message", error);
         prePaosResult = prePaosResult != null ? prePaosResult : PaosResult.CLIENT_ERROR;
      }
      return prePaosResult;
   }

}
