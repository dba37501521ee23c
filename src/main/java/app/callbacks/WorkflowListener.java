/*
 * Reports how a workflow ended, success or failure, with no further detail.
 */
package app.callbacks;

public interface WorkflowListener {
    void onSuccess();

    void onFailure();
}
