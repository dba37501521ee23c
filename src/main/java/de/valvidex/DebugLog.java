package de.valvidex;

/**
 * Callers still build their message strings, so concatenation cost remains.
 */
abstract class DebugLog {
    // No-op: log output is disabled.
    public static void log(String tag, String message){
    }
}
