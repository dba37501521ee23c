/*
 * Returns the current instant; a Date carries no time zone of its own.
 */
package fm.liveswitch;

import java.util.Date;

public class DateExtensions {
    public static Date getUtcNow() {
        return new Date();
    }
}
