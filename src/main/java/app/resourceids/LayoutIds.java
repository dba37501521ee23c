/*
 * Holds one layout resource identifier, set once in a static initializer.
 */
package app.resourceids;

public abstract class LayoutIds {
    public static final int layoutId;

    static {
        layoutId = 2130968873;
    }
}
