package util;

/**
 * Turns an outgoing message into what is sent, such as its XML text.
 */
@FunctionalInterface
public interface RequestTransceiver<T, R> {
    R apply(T request);
}
