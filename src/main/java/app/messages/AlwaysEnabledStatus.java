/*
 * Status subclass whose isEnabled always returns true; subclasses supply everything else.
 */
package app.messages;

public abstract class AlwaysEnabledStatus extends Status {
    @Override
    public boolean isEnabled() {
        return true;
    }
}
