package agentPanel;

/**
 * The card could not be obtained for a step that needs it.
 */
public class CardRetrievalException extends RuntimeException {

    public CardRetrievalException(String message, Throwable cause) {
        super(message, cause);
    }
}
