package config;

/** Marker type of a session's configuration. */
public interface SessionConfig {
}
