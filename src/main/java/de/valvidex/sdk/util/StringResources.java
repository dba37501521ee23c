/*
 * Holds the string resource ids of the panel shown when retries are blocked and then allowed
 * again: titles, messages and button texts. Each constant copies the R.string id of the same name,
 * so callers can refer to these texts through this one class.
 */
package de.valvidex.sdk.util;

import de.valvidex.R;

/** Texts of the token-retries panel. */
public final class StringResources {
    public static final int ok_js_mobile_ui_userfeedback_blocked_title = R.string.ok_js_mobile_ui_userfeedback_blocked_title;
    public static final int ok_js_mobile_ui_userfeedback_blocked_message = R.string.ok_js_mobile_ui_userfeedback_blocked_message;
    public static final int ok_js_mobile_ui_userfeedback_blocked_finish = R.string.ok_js_mobile_ui_userfeedback_blocked_finish;
    public static final int ok_js_mobile_ui_userfeedback_unblocked_title = R.string.ok_js_mobile_ui_userfeedback_unblocked_title;
    public static final int ok_js_mobile_ui_userfeedback_unblocked_message = R.string.ok_js_mobile_ui_userfeedback_unblocked_message;
    public static final int ok_js_mobile_ui_userfeedback_unblocked_try_again = R.string.ok_js_mobile_ui_userfeedback_unblocked_try_again;
    public static final int ok_js_mobile_ui_userfeedback_unblocked_try_later = R.string.ok_js_mobile_ui_userfeedback_unblocked_try_later;

    /**
     * The private constructor stops instances from being made, so only the static ids are used.
     */
    private StringResources() {
    }
}
