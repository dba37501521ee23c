package util.lazy;

import enums.EnumEntryList;
import enums.EnumEntriesKt;

public enum ThreadSafetyMode {
   SYNCHRONIZED,
   PUBLICATION,
   NONE;

   /**
    * Holds the constants in declaration order: SYNCHRONIZED, PUBLICATION, NONE.
    */
   private static final EnumEntryList ENTRIES = EnumEntriesKt.enumEntries(ThreadSafetyMode.values());
}
