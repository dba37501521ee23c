package eid.client2;

/**
 * How a card process ended.
 */
public interface StatusListener {
    void onDone();

    void onError();

    void onElNotSupported();

    void onStopped();
}
