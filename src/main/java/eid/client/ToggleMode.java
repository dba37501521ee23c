package eid.client;

/**
 * Switch for an optional part of a connection, such as the HTTP proxy tunnel.
 */
public enum ToggleMode {
    ENABLE,
    DISABLE
}
