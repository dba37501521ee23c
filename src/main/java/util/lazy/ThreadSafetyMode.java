/*
 * Lists three modes and caches them as an EnumEntries list when the class loads.
 */
package util.lazy;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ThreadSafetyMode {
   SYNCHRONIZED,
   PUBLICATION,
   NONE;

   private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(ThreadSafetyMode.values());
}
