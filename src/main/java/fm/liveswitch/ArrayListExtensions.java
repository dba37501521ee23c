/*
 * Returns a list's element count via size(), for any List.
 */
package fm.liveswitch;

import java.util.List;

public class ArrayListExtensions {
    public static int getCount(List<?> list) {
        return list.size();
    }
}
