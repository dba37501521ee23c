package l5;

import okhttp3.Response;

/** Listener of an event source: a closed, b event, c failure, d open. */
public interface b_2 {
    void a(a_2 eventSource);

    void b(a_2 eventSource, String id, String type, String data);

    void c(a_2 eventSource, Throwable t, Response response);

    void d(a_2 eventSource, Response response);
}
