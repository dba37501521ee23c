/*
 * Empty abstract base type that declares no members, state or behaviour.
 */
package app.eid.connection;

public abstract class ConnectionBase {}
