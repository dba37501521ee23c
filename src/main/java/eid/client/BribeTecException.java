package eid.client;

/**
 * Thrown when a connection to the eID server or the eService cannot be set up.
 */
public class BribeTecException extends ClientException {

    public BribeTecException(String message, Throwable cause) {
        super(message, cause);
    }
}
