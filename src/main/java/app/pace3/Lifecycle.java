/*
 * Start, stop and running-state contract for a startable component.
 */
package app.pace3;

public interface Lifecycle {
    void start();
    void stop();
    boolean isRunning();
}
