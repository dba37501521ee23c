/*
 * Maps the server's final StartPaosResponse, together with the controller's EAC outcome, to the
 * run's PaosResult, and notifies the workflow callback when PAOS completed.
 */
package app.rallalin;

import messages.StartPaosResponse;

import eac.PaosContextView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import result.Result;
import eid.client2.WorkflowListener;

class ResultEvaluator {

   private static final Logger LOGGER = LoggerFactory.getLogger(ResultEvaluator.class);

   private final PaosContextView context;

   ResultEvaluator(PaosContextView context) {
      this.context = context;
   }

   /**
    * OK requires both EAC success and a result major equal to OK_RESULT's value, compared ignoring
    * case. Otherwise a failure recorded during EAC wins. Every remaining case yields SERVER_ERROR,
    * including EAC success with a server error and EAC failure without a recorded cause.
    */
   PaosResult evaluate(PaosResult prePaosResult, boolean isEac1Successful, StartPaosResponse didAuthenticateReply) {
      Result result = didAuthenticateReply.getResult();
      if (isEac1Successful && result.getResultMajor().equalsIgnoreCase("http://www.bsi.bund.de/ecard/api/1.1/resultmajor#ok")) {
         context.getCallbackHelper().onStateChanged(WorkflowListener.Progress.PAOS_COMPLETED);
         return PaosResult.OK;
      } else if (!isEac1Successful && prePaosResult != null) {
         LOGGER.error("Error with response from eid server: {} with message {}", result.getResultMinor(), result.getResultMessage());
         return prePaosResult;
      } else {
         LOGGER.error("Received error from eid server {} with message {}", result.getResultMinor(), result.getResultMessage());
         return PaosResult.SERVER_ERROR;
      }

   }

}
