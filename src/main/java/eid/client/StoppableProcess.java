package eid.client;

/**
 * A process that can be asked to stop from another thread. Work bound to it through a
 * {@link StopCondition} checks the flag between its steps.
 */
public class StoppableProcess {

    private volatile boolean stopped;

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Base of the steps that run inside a stoppable process.
     */
    public static class StopCondition {

        private final StoppableProcess process;

        public StopCondition(StoppableProcess process) {
            this.process = process;
        }

        /**
         * Returns false while the process runs; once it is stopped, throws
         * {@link StopRequestedException}.
         */
        public boolean checkStop() {
            if (process != null && process.isStopped()) {
                throw new StopRequestedException();
            }
            return false;
        }
    }
}
