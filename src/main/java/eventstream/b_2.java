package eventstream;

import java.io.IOException;

import okhttp3.internal.sse.ServerSentEventReader;
import okio.BufferedSource;

/** Reads server-sent events from a source and hands each to the callback. */
public final class b_2 {
    /** Told of each event (d) and of each change of the retry delay (a). */
    public interface a_2 {
        void d(String id, String type, String data);

        void a(long delay);
    }

    private final ServerSentEventReader reader;

    public b_2(BufferedSource source, a_2 callback) {
        this.reader = new ServerSentEventReader(source, new ServerSentEventReader.Callback() {
            @Override
            public void onEvent(String id, String type, String data) {
                callback.d(id, type, data);
            }

            @Override
            public void onRetryChange(long timeMs) {
                callback.a(timeMs);
            }
        });
    }

    /** Reads the next event; false at the end of the stream. */
    public boolean d() throws IOException {
        return reader.processNextEvent();
    }
}
