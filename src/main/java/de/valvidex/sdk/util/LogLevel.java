package de.valvidex.sdk.util;

/** Level of an SDK log line, valued as the platform log priorities. */
public enum LogLevel {
    INFO(android.util.Log.INFO),
    ERROR(android.util.Log.ERROR);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
