/*
 * The current wall-clock time in milliseconds since the Unix epoch, read from the system clock.
 */
package fm.liveswitch;

public class UnixTimestamp {
    public static long getUtcNowMillis() {
        return System.currentTimeMillis();
    }
}
