package eventstream;

import java.io.IOException;

import okhttp3.internal.sse.ServerSentEventReader;
import okio.BufferedSource;

/** Reads server-sent events from a source and hands each to the callback. */
public final class EventStreamReader {
    /** Told of each event (onEvent) and of each change of the retry delay (onRetryChange). */
    public interface Handler {
        void onEvent(String id, String type, String data);

        void onRetryChange(long delay);
    }

    private final ServerSentEventReader reader;

    public EventStreamReader(BufferedSource source, Handler callback) {
        this.reader = new ServerSentEventReader(source, new ServerSentEventReader.Callback() {
            @Override
            public void onEvent(String id, String type, String data) {
                callback.onEvent(id, type, data);
            }

            @Override
            public void onRetryChange(long timeMs) {
                callback.onRetryChange(timeMs);
            }
        });
    }

    /** Reads the next event; false at the end of the stream. */
    public boolean processNextEvent() throws IOException {
        return reader.processNextEvent();
    }
}
