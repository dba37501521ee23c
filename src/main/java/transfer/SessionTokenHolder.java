package transfer;

/** Handed to the ident service with a chat message. */
public interface SessionTokenHolder {
}
