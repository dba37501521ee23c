package l5;

import okhttp3.Response;

/** Listener of an event source: onClosed, onEvent, onFailure, onOpen. */
public interface EventSourceListener {
    void onClosed(EventSource eventSource);

    void onEvent(EventSource eventSource, String id, String type, String data);

    void onFailure(EventSource eventSource, Throwable t, Response response);

    void onOpen(EventSource eventSource, Response response);
}
