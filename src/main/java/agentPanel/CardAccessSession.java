package agentPanel;

/**
 * Told when the connection checks of a card start (begin) and when they all passed (end).
 */
public interface CardAccessSession {
    void begin();

    void end();
}
