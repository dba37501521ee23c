/*
 * Extends ChangePinSettings with a URL and a workflow listener.
 */
package app.pace3;

import eid.client2.WorkflowListener;
import java.net.URL;

public interface ConfigSource extends ChangePinSettings {
    URL getUrl();

    WorkflowListener getWorkflowListener();
}
