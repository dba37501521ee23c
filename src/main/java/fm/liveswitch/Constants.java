package fm.liveswitch;

public class Constants {
    /** Ticks of ManagedStopwatch (100 ns) per millisecond. */
    public static long getTicksPerMillisecond() {
        return 10000L;
    }
}
