package fm.liveswitch;

import java.util.List;

/** Helpers shared by the whole package. */
public class Global {
    /** Null-safe equality. */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The object as the given type, or null when it is not one. */
    public static <T> T tryCast(Object o, Class<T> type) {
        return type.isInstance(o) ? type.cast(o) : null;
    }

    public static <T> IAction1<T> findIActionDelegate1WithId(List<IAction1<T>> actions, String id) {
        for (IAction1<T> action : actions) {
            if (action instanceof IActionDelegate1 && equals(((IActionDelegate1<T>) action).getId(), id)) {
                return action;
            }
        }
        return null;
    }

    public static <T1, T2> IAction2<T1, T2> findIActionDelegate2WithId(List<IAction2<T1, T2>> actions, String id) {
        for (IAction2<T1, T2> action : actions) {
            if (action instanceof IActionDelegate2 && equals(((IActionDelegate2<T1, T2>) action).getId(), id)) {
                return action;
            }
        }
        return null;
    }
}
