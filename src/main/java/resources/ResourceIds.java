/*
 * Holds one compile-time integer constant named resourceId.
 */
package resources;

public abstract class ResourceIds {
    public static final int resourceId = 2131363062;
}
