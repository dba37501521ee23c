/*
 * Holds three fixed int constants as compile-time values; the class is abstract and has no other
 * members.
 */
package app.resid;

public abstract class ResourceIds
{

    public ResourceIds()
    {
    }

    public final static int FIRST = 2130968626;
    public final static int SECOND = 2130969221;
    public final static int THIRD = 2130969457;
}
