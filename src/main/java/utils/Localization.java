/*
 * Resolves a screen text by key. getText asks eIDSdk for the backend's message map on every call,
 * so messages that arrive later take effect at once, and falls back to a bundled string resource
 * otherwise. The constants are string resource ids, the kind getText takes as defaultText.
 */
package utils;

import android.content.Context;

import java.util.Map;

import de.valvidex.R;
import de.valvidex.android.eid.eIDSdk;

/**
 * Texts of the eID screens: the backend's message for a key when it sent one, else the bundled
 * string.
 */
public final class Localization {
    /**
     * Resource ids, not texts; context.getString in getText turns one into its text.
     */
    public static final int BUTTON_CONTINUE = R.string.eid_button_continue;
    public static final int CAN_TITLE = R.string.eid_can_title;
    public static final int CAN_DESCRIPTION = R.string.eid_can_description;
    public static final int CAN_LINK = R.string.eid_can_link;
    public static final int NEED_SIX_DIGITS_TITLE = R.string.eid_need_six_digits_title;
    public static final int CHOOSE_TRANSPORT_PIN = R.string.eid_choose_transport_pin;
    public static final int WRONG_PIN_TWO_ATTEMPTS_LEFT = R.string.eid_wrong_pin_two_attempts_left;
    public static final int ONE_ATTEMPT_LEFT = R.string.eid_one_attempt_left;
    public static final int FIVE_DIGIT_TITLE = R.string.eid_five_digit_title;
    public static final int FIVE_DIGIT_DESC = R.string.eid_five_digit_desc;
    public static final int FIVE_DIGIT_TWO_TRIES_LEFT = R.string.eid_five_digit_two_tries_left;
    public static final int LEARN_MORE_LINK = R.string.eid_learn_more_link;
    public static final int CHOOSE_SIX_DIGIT_PIN = R.string.eid_choose_six_digit_pin;
    public static final int CREATE_PIN_TITLE = R.string.eid_create_pin_title;
    public static final int CREATE_PIN_DESC = R.string.eid_create_pin_desc;
    public static final int RE_ENTER_PIN_TITLE = R.string.eid_re_enter_pin_title;
    public static final int PIN_NOT_MATCH = R.string.eid_pin_not_match;
    public static final int WHERE_CAN_DESC = R.string.eid_where_can_desc;
    public static final int FIVE_DIGITS_INFO_DESC = R.string.eid_five_digits_info_desc;
    public static final int NFC_REQUIRED_TITLE = R.string.eid_nfc_required_title;
    public static final int NFC_REQUIRED_MESSAGE = R.string.eid_nfc_required_message;
    public static final int NFC_REQUIRED_BUTTON = R.string.eid_nfc_required_button;
    public static final int dontHaveEid = R.string.eid_dont_have;
    public static final int chooseEidType = R.string.eid_choose_type;
    public static final int iHave = R.string.eid_i_have;
    public static final int germanIdCard = R.string.eid_german_id_card;
    public static final int germanResidence = R.string.eid_german_residence;
    public static final int euCitizenCard = R.string.eid_eu_citizen_card;
    public static final int verifyYourself = R.string.eid_verify_yourself;

    private Localization() {
    }

    /**
     * A key whose message is missing or empty uses defaultText: with "k" mapped to "" and
     * CAN_TITLE as defaultText, the bundled CAN title is returned, and a null defaultText returns
     * an empty string.
     */
    public static String getText(Context context, String key, Integer defaultText) {
        Map<String, String> messages = eIDSdk.getMessages();
        String message = messages.get(key);
        // An empty message counts as absent, so the backend cannot blank out a text.
        if (message != null && !message.isEmpty()) {
            return message;
        }
        return defaultText != null ? context.getString(defaultText) : "";
    }
}
