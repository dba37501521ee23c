/*
 * Callback that receives a progress report typed as api.Can.
 */
package app.callbacks;

import api.Can;

public interface StateListener {
    void reportState(Can progressReport);
}
