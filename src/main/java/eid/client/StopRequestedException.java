package eid.client;

/**
 * Thrown by {@link StoppableProcess.StopCondition#checkStop()} once the process was stopped.
 */
public class StopRequestedException extends RuntimeException {

    public StopRequestedException() {
        super("Process stop requested");
    }
}
