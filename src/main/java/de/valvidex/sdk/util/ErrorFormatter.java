package de.valvidex.sdk.util;

import app.http.ApiError;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns a failed REST call into an error code and a readable message. */
public final class ErrorFormatter {
    private static final Pattern CODE = Pattern.compile("\"(?:errorType|errorCode|error|code|key)\"\\s*:\\s*\"([^\"]*)\"");

    private ErrorFormatter() {
    }

    /** The error text of a failed call: the response body, else the failure message, else "". */
    public static String formatError(ApiError error) {
        if (error == null) {
            return "";
        }
        if (error.getBody() != null && !error.getBody().getText().isEmpty()) {
            return error.getBody().getText();
        }
        return error.getMessage() == null ? "" : error.getMessage();
    }

    /** The error code that the backend gives in its error body, or "". */
    public static String getErrorKey(ApiError error) {
        return extractCode(formatError(error));
    }

    public static String extractCode(String errorText) {
        if (errorText == null) {
            return "";
        }
        Matcher m = CODE.matcher(errorText);
        return m.find() ? m.group(1) : "";
    }

    /** A readable message for an error code such as WRONG_CONFIRMATION_TOKEN. */
    public static String getMessage(String errorKey) {
        String words = errorKey.replace('_', ' ').trim().toLowerCase(Locale.ROOT);
        return format(words);
    }

    /** The text with its first letter in upper case. */
    public static String format(String message) {
        String text = message.trim();
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** A readable message for an error text: its error code in words, else the text itself. */
    public static String humanize(String errorText) {
        String code = extractCode(errorText);
        return code.isEmpty() ? format(errorText) : getMessage(code);
    }
}
