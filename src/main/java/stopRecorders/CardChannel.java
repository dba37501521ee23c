package stopRecorders;

/**
 * A channel to the card that commands are sent through.
 */
public interface CardChannel {
}
