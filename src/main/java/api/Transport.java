/*
 * Declares a component contract that rewrites an eID server URL string, reports a version, takes a
 * level, registers size listeners and shuts down.
 */
package api;

import base.Component;
import de.valvidex.android.eid.models.Message;

public interface Transport extends Component {
    String transform(String eidServerUrl);

    int getVersion();

    void setLevel(int level);

    void addListener(Listener listener);

    /**
     * Ignores every message unless an implementer overrides it.
     */
    default void onMessage(Message message) {
    }

    void shutdown();

    public interface Listener {
        void onSizeChanged(int width, int height);
    }
}
