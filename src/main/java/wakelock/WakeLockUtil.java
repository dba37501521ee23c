/*
 * Static helpers for wake lock logging. One builds a key from the process and the lock's identity;
 * the other two null out one specific package name.
 */
package wakelock;

import android.os.PowerManager;
import android.text.TextUtils;

import java.util.List;

public abstract class WakeLockUtil {
    public static String getWakeLockKey(PowerManager.WakeLock wakeLock, String str) {
        // Puts the process id in the high 32 bits and the identity hash in the low bits. For
        // example, pid 5 and hash 7 give 5<<32 | 7 = 21474836487.
        String valueOf = String.valueOf((((long) android.os.Process.myPid()) << 32) | ((long) System.identityHashCode(wakeLock)));
        // A null or empty tag adds nothing, so the key is then just the number.
        String valueOf2 = String.valueOf(TextUtils.isEmpty(str) ? "" : str);
        return valueOf2.length() != 0 ? valueOf.concat(valueOf2) : new String(valueOf);
    }

    static List<String> stripGmsPackageNames(List<String> list) {
        if (list == null) {
            return null;
        }
        // Only a one-element list holding that name becomes null; a longer list containing it is
        // kept.
        return (list.size() == 1 && "com.google.android.gms".equals(list.get(0))) ? null : list;
    }

    static String nullIfGmsPackage(String str) {
        return "com.google.android.gms".equals(str) ? null : str;
    }
}
