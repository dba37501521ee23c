/*
 * Read-only view of the settings shared by PIN-related flows: PACE identifiers, curve map, config,
 * card provider, callback executor and status and result listeners.
 */
package app.pace3;

import card.apdu.CardProvider;
import concurrent.executor.TaskExecutor;
import eid.client2.CardStatusCallback;
import eid.client2.StatusListener;
import java.util.List;
import java.util.Map;

public interface ChangePinSettings {
    List getValidPaceOids();
    Map getCurveMapPace();

    ConfigDefaults getConfig();

    CardProvider getCardProvider();

    TaskExecutor getCallbackHandler();

    CardStatusCallback getCardStatusCallback();
    StatusListener getResultCallback();
}
