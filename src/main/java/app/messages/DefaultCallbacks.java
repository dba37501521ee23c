/*
 * Holds one shared Component.Callbacks, an anonymous subclass that overrides nothing, returned by
 * getDefault on every call.
 */
package app.messages;

import component.Component;

public abstract class DefaultCallbacks
{
    private static final Component.Callbacks DEFAULT
            = new Component.Callbacks() {};

    public static final Component.Callbacks getDefault()
    {
        return DEFAULT;
    }
}
