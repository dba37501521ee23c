package agentPanel;

import card.apdu.CommandProcessor;

/**
 * Checks that a freshly connected card can be used before the protocol starts on it.
 */
public interface CardVerifier {
    void performChecks(CommandProcessor connection);
}
