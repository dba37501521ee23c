/*
 * Holds one string resource identifier, set once in a static initializer.
 */
package app.resourceids;

public abstract class StringIds {
    public static final int stringId;

    static {
        stringId = 2131821615;
    }
}
