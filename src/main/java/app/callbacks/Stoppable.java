/*
 * Single-method callback for stopping work; it takes no arguments.
 */
package app.callbacks;

public interface Stoppable {
    void stop();
}
