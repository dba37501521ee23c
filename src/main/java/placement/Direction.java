/*
 * Two sides, BACK and FRONT, with lookup caching their Kotlin EnumEntries list.
 */
package placement;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Direction {
    BACK,
    FRONT;

    private static final EnumEntries lookup = EnumEntriesKt.enumEntries(values());
}
