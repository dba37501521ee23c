/*
 * Exception carrying the PinState decoded from a rejected status word, readable through getState
 * and named in the message.
 */
package auth;

import agentPanel.AgentException;
import pace.PinState;

public class InvalidSecretException extends AgentException {
    private final PinState state;

    public InvalidSecretException(PinState state) {
        super("Invalid secret, state: " + state.name());
        this.state = state;
    }

    public PinState getState() {
        return state;
    }
}
