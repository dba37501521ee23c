package fm.liveswitch;

public class ManagedStopwatch {
    /** Monotonic ticks; Constants.getTicksPerMillisecond() converts them. */
    public static long getTimestamp() {
        return System.nanoTime() / 100;
    }
}
