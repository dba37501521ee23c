/*
 * Collects the bundled string-resource ids of the SDK's texts as int constants and offers named
 * lookups that forward to the inherited Localization helpers. The text lookups (getString,
 * getStringWithDefault, getFormatted) pass a server key and one of these ids, boxed to Integer,
 * unchanged to getMessageOrDefault. The step lookups pass an int step to getDialogTitle or
 * getDialogMessage. The class is abstract and every member is static, so it is used through the
 * class name. Its only changeable state is esignStatusKey.
 */
package de.valvidex.sdk.util;

import android.content.Context;

import de.valvidex.R;

/**
 * The SDK's texts: each is looked up by its server key in the server texts first and falls back
 * to the bundled string id held here (see {@link Localization}).
 */
public abstract class SdkStrings extends Localization {

    /** Key of the eSign status text. */
    public static String esignStatusKey = "js.mobile.videoident.esign.status";

    /**
     * Each constant copies an id from the generated R.string class. The id is a handle into the
     * app's resources, not the text, and its number is whatever the build assigns, so never
     * compare it with a literal or keep it across builds.
     */
    public static final int CHAT_ENTER_MSG_DEFAULT = R.string.sdk_chat_enter_msg_default;
    public static final int CHAT_SEND_FAILURE_DEFAULT = R.string.sdk_chat_send_failure_default;
    public static final int CHAT_TEXT_USER = R.string.sdk_chat_text_user;
    public static final int CHECK_CONTRACT_DEFAULT = R.string.sdk_check_contract_default;
    /**
     * CONNECTING and the lower-case connecting further down hold the same id, sdk_connecting, so
     * both return the same text. If one of them is pointed at another resource, the two names stop
     * agreeing.
     */
    public static final int CONNECTING = R.string.sdk_connecting;
    /**
     * This is a separate resource, sdk_connecting_default, so it is not the same text as
     * CONNECTING.
     */
    public static final int CONNECTING_DEFAULT = R.string.sdk_connecting_default;
    public static final int CONTRACT_TEXT_ID = R.string.sdk_contract_text_id;
    public static final int DEFAULT_AUDIO = R.string.sdk_default_audio;
    public static final int DEFAULT_CAMERA = R.string.sdk_default_camera;
    public static final int DEFAULT_FAILED_BREAK = R.string.sdk_default_failed_break;
    public static final int DEFAULT_INTRO_END = R.string.sdk_default_intro_end;
    public static final int DEFAULT_VIDEO = R.string.sdk_default_video;
    public static final int ESIGN_BACK_SIGNING_DEFAULT = R.string.sdk_esign_back_signing_default;
    public static final int REUSE_DONE_DEFAULT = R.string.sdk_reuse_done_default;
    /**
     * REUSE_MISSING_DEFAULT and reuseMissing further down are different resources,
     * sdk_reuse_missing_default and sdk_reuse_missing.
     */
    public static final int REUSE_MISSING_DEFAULT = R.string.sdk_reuse_missing_default;
    public static final int SIGNATURE_CHECK_DEFAULT = R.string.sdk_signature_check_default;
    public static final int SIGNING_DEFAULT = R.string.sdk_signing_default;
    /**
     * TAKE_AGENT_BUTTON_CONFIRM and takeAgentConfirm further down are different resources,
     * sdk_take_agent_button_confirm and sdk_take_agent_confirm, unlike the CONNECTING pair.
     */
    public static final int TAKE_AGENT_BUTTON_CONFIRM = R.string.sdk_take_agent_button_confirm;
    public static final int TAKE_AGENT_BUTTON_RESEND = R.string.sdk_take_agent_button_resend;
    /**
     * TAKE_AGENT_DESC_5 and TAKE_AGENT_DESC_5_EMAIL are separate ids, and the caller picks between
     * them because nothing here does.
     */
    public static final int TAKE_AGENT_DESC_5 = R.string.sdk_take_agent_desc_5;
    public static final int TAKE_AGENT_DESC_5_EMAIL = R.string.sdk_take_agent_desc_5_email;
    /**
     * From here on the names are camel case, but they differ in nothing else: all are plain int
     * ids used in the same way.
     */
    public static final int abortContinueId = R.string.sdk_abort_continue_id;
    public static final int abortFeedbackDescId = R.string.sdk_abort_feedback_desc_id;
    public static final int abortFeedbackTitleId = R.string.sdk_abort_feedback_title_id;
    public static final int abortLeaveId = R.string.sdk_abort_leave_id;
    public static final int agentDescDefault = R.string.sdk_agent_desc_default;
    public static final int agentDescEmailDefault = R.string.sdk_agent_desc_email_default;
    public static final int agentWaitTime = R.string.sdk_agent_wait_time;
    public static final int backToStart = R.string.sdk_back_to_start;
    public static final int classificationDocument = R.string.sdk_classification_document;
    public static final int classificationIdSelection = R.string.sdk_classification_id_selection;
    public static final int classificationTitle = R.string.sdk_classification_title;
    public static final int commonCancel = R.string.sdk_common_cancel;
    public static final int commonOk = R.string.sdk_common_ok;
    public static final int connecting = R.string.sdk_connecting;
    public static final int defaultContractId = R.string.sdk_default_contract_id;
    public static final int defaultTextRes = R.string.sdk_default_text_res;
    public static final int eSignCompleteTextRes = R.string.sdk_e_sign_complete_text_res;
    public static final int eidCompleteTitle = R.string.sdk_eid_complete_title;
    public static final int emailFormatError = R.string.sdk_email_format_error;
    public static final int emailTitleDefault = R.string.sdk_email_title_default;
    public static final int enterCode = R.string.sdk_enter_code;
    public static final int esignAgentDescDefault = R.string.sdk_esign_agent_desc_default;
    public static final int esignDialogTitle = R.string.sdk_esign_dialog_title;
    public static final int esignProgressTitleDefault = R.string.sdk_esign_progress_title_default;
    public static final int esignStatusDefault = R.string.sdk_esign_status_default;
    public static final int forwardingBodyRes = R.string.sdk_forwarding_body_res;
    public static final int forwardingContinueRes = R.string.sdk_forwarding_continue_res;
    public static final int forwardingHeadlineRes = R.string.sdk_forwarding_headline_res;
    public static final int identCodeRequestMessage = R.string.sdk_ident_code_request_message;
    public static final int identCodeRequestTitle = R.string.sdk_ident_code_request_title;
    public static final int identCodeRequestTitleHeader = R.string.sdk_ident_code_request_title_header;
    public static final int imageProcessingDefault = R.string.sdk_image_processing_default;
    public static final int invalidPhoneNumber = R.string.sdk_invalid_phone_number;
    public static final int notListed = R.string.sdk_not_listed;
    public static final int phoneNumberPlaceholder = R.string.sdk_phone_number_placeholder;
    public static final int phoneNumberTitle = R.string.sdk_phone_number_title;
    /**
     * phoneNumberTitle and phoneNumberTitleDefault point at two distinct resources.
     */
    public static final int phoneNumberTitleDefault = R.string.sdk_phone_number_title_default;
    public static final int progressDescriptionDefault = R.string.sdk_progress_description_default;
    /**
     * progressDescriptionRes is a different resource from progressDescriptionDefault just above
     * it.
     */
    public static final int progressDescriptionRes = R.string.sdk_progress_description_res;
    public static final int progressTitleRes = R.string.sdk_progress_title_res;
    public static final int receiveTanEmailMessage = R.string.sdk_receive_tan_email_message;
    public static final int requestAgainEmailMessage = R.string.sdk_request_again_email_message;
    public static final int requestAgainSmsMessage = R.string.sdk_request_again_sms_message;
    public static final int requestButtonDefault = R.string.sdk_request_button_default;
    public static final int requestCodeAgain = R.string.sdk_request_code_again;
    public static final int requestEmailTitle = R.string.sdk_request_email_title;
    public static final int reroutingContinue = R.string.sdk_rerouting_continue;
    public static final int reroutingDesc = R.string.sdk_rerouting_desc;
    public static final int reroutingEid = R.string.sdk_rerouting_eid;
    public static final int reroutingTitle = R.string.sdk_rerouting_title;
    public static final int reuseChecking = R.string.sdk_reuse_checking;
    public static final int reuseDesc = R.string.sdk_reuse_desc;
    public static final int reuseMissing = R.string.sdk_reuse_missing;
    public static final int reuseTakeNewPhoto = R.string.sdk_reuse_take_new_photo;
    public static final int reuseTitle = R.string.sdk_reuse_title;
    public static final int reuseUseSavedImages = R.string.sdk_reuse_use_saved_images;
    public static final int searchText = R.string.sdk_search_text;
    public static final int successMessageDefault = R.string.sdk_success_message_default;
    public static final int takeAgentConfirm = R.string.sdk_take_agent_confirm;
    public static final int takeAgentDesc1 = R.string.sdk_take_agent_desc1;
    public static final int takeAgentDesc3 = R.string.sdk_take_agent_desc3;
    public static final int takeAgentDesc6 = R.string.sdk_take_agent_desc6;
    public static final int takeAgentTitle = R.string.sdk_take_agent_title;
    public static final int takeBackDesc = R.string.sdk_take_back_desc;
    public static final int takeBackTitle = R.string.sdk_take_back_title;
    public static final int takeFrontDesc = R.string.sdk_take_front_desc;
    public static final int takeFrontTitle = R.string.sdk_take_front_title;
    public static final int takeImageContinue = R.string.sdk_take_image_continue;
    public static final int takeImageDesc = R.string.sdk_take_image_desc;
    public static final int takeImageRetakeId = R.string.sdk_take_image_retake_id;
    public static final int takeSelfieDesc1 = R.string.sdk_take_selfie_desc1;
    public static final int takeSelfieDesc2 = R.string.sdk_take_selfie_desc2;
    public static final int takeSelfieTitle = R.string.sdk_take_selfie_title;
    public static final int tanHintEnterCode = R.string.sdk_tan_hint_enter_code;
    public static final int tanHintTextSms = R.string.sdk_tan_hint_text_sms;
    public static final int validationErrorDefault = R.string.sdk_validation_error_default;
    public static final int waitingListSuccessSmsMessage = R.string.sdk_waiting_list_success_sms_message;
    public static final int waitingScreenInstruction = R.string.sdk_waiting_screen_instruction;
    public static final int wrongOtpCode = R.string.sdk_wrong_otp_code;

    /**
     * Key and id are forwarded unchanged. The int id is boxed to Integer at the call, so a caller
     * may also pass null, and the result then depends entirely on getMessageOrDefault.
     */
    public static String getString(Context context, String key, Integer defaultMessage) {
        return getMessageOrDefault(context, key, defaultMessage);
    }

    public static String getStringWithDefault(Context context, String key, Integer defaultMessage) {
        // This makes the same call as getString, so both return the same text for the same key and
        // id.
        return getMessageOrDefault(context, key, defaultMessage);
    }

    public static String getFormatted(Context context, String key, Integer defaultMessage) {
        // No format arguments are taken or applied here, so the looked-up text comes back exactly
        // as getMessageOrDefault returns it.
        return getMessageOrDefault(context, key, defaultMessage);
    }

    /** Title of an identification step (0 connecting ... 8 completed, 99 please wait). */
    public static String getStepTitle(Context context, int step) {
        // No range check happens here: any step number is passed on as it is, and getDialogTitle
        // decides what comes back.
        return getDialogTitle(context, step);
    }

    /** Text of an identification step. */
    public static String getStepDescription(Context context, int step) {
        // Uses the same step number as getStepTitle, but the message lookup instead of the title
        // lookup.
        return getDialogMessage(context, step);
    }

    public static String getWaitingTitle(Context context, int step) {
        // Returns exactly what getStepTitle returns for the same step.
        return getDialogTitle(context, step);
    }

    public static String getExplanationHeadline(Context context, int step) {
        // This is also the dialog title for the step, so getExplanationHeadline, getWaitingTitle
        // and getStepTitle agree for every step.
        return getDialogTitle(context, step);
    }

    public static String getExplanationText(Context context, int step) {
        // Returns the same text as getStepDescription for the same step.
        return getDialogMessage(context, step);
    }
}
