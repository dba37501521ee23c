/*
 * Abstract deadline policy: subclasses report whether a deadline or timeout is set, and
 * throwIfReached checks it.
 */
package io.buffer;

public abstract class Timeout {
    public abstract void throwIfReached();

    public abstract boolean hasDeadline();

    public abstract boolean hasTimeout();
}
