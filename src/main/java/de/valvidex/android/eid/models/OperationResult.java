/*
 * Holds a result with major and minor codes, URL, description, message and reason; only reason has
 * a getter.
 */
package de.valvidex.android.eid.models;

public final class OperationResult {
    private final String major;
    private final String minor;
    private final String url;
    private final String description;
    private final String message;
    private final String reason;

    /**
     * Every field starts as an empty string, so a new instance returns "" from getReason instead
     * of null.
     */
    public OperationResult() {
        major = "";
        url = "";
        description = "";
        minor = "";
        message = "";
        reason = "";
    }

    public final String getReason() {
        return reason;
    }

    /**
     * All six fields are printed, each wrapped in single quotes.
     */
    public String toString() {
        return "Result(major='" + major + "',minor='" + minor + "',reason='" + reason + "' url='" + url + "', description='" + description + "', message='" + message + "')";
    }
}
