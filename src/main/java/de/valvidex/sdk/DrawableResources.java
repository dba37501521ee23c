/*
 * Gathers the ids of the SDK's drawable resources, with each field copying one R.drawable id. The
 * values are plain ints, usable wherever Android takes a drawable resource id, such as a view's
 * background. Several fields are aliases of one drawable, so retargeting one field leaves its twin
 * on the old drawable.
 */
package de.valvidex.sdk;

import de.valvidex.R;

/**
 * Drawable ids of the SDK screens.
 */
public final class DrawableResources {
    /**
     * INPUT_BACKGROUND and inputBackground both hold the id of input_background. Changing the
     * drawable in one field only will make the two names disagree.
     */
    public static final int INPUT_BACKGROUND = R.drawable.input_background;
    /**
     * PRIMARY_BUTTON holds the same id as primaryButtonBackground, and SECONDARY_BUTTON the same
     * as secondaryButtonBackground.
     */
    public static final int PRIMARY_BUTTON = R.drawable.primary_button_background;
    public static final int SECONDARY_BUTTON = R.drawable.secondary_button_background;
    public static final int abortButtonBackground = R.drawable.abort_button_background;
    /**
     * Some field names differ from their resources: buttonBackground and continueButtonBackground
     * point at the _sdk variants of their drawables.
     */
    public static final int buttonBackground = R.drawable.button_background_sdk;
    public static final int chatIcon = R.drawable.chat_icon;
    public static final int chatToggleIcon = R.drawable.chat_toggle_icon;
    public static final int completedStepBackground = R.drawable.completed_step_background;
    public static final int continueButtonBackground = R.drawable.continue_button_background_sdk;
    public static final int countryItemBackground = R.drawable.country_item_background;
    public static final int documentIcon = R.drawable.document_icon;
    public static final int hintIcon = R.drawable.hint_icon;
    /**
     * ic_send_inactive and sendIconInactive both hold send_icon_inactive; sendIconActive holds the
     * other send state.
     */
    public static final int ic_send_inactive = R.drawable.send_icon_inactive;
    public static final int img_camera_overlay_document = R.drawable.img_camera_overlay_document;
    public static final int img_camera_overlay_face = R.drawable.img_camera_overlay_face;
    public static final int indicatorDefault = R.drawable.indicator_default;
    public static final int inputBackground = R.drawable.input_background;
    public static final int inputFieldBackground = R.drawable.input_field_background;
    public static final int listDivider = R.drawable.list_divider;
    public static final int notificationIcon = R.drawable.notification_icon;
    public static final int optionBackground = R.drawable.option_background;
    public static final int otherBubble = R.drawable.other_bubble;
    public static final int ownBubble = R.drawable.own_bubble;
    public static final int primaryButtonBackground = R.drawable.primary_button_background;
    public static final int radioButtonDrawable = R.drawable.radio_button_drawable;
    public static final int searchActiveBackground = R.drawable.search_active_background;
    public static final int searchBackground = R.drawable.search_background;
    public static final int secondaryButtonBackground = R.drawable.secondary_button_background;
    public static final int sendIconActive = R.drawable.send_icon_active;
    public static final int sendIconInactive = R.drawable.send_icon_inactive;
    public static final int signatureBackground = R.drawable.signature_background;

    /**
     * No instances are made; only the static ids are read.
     */
    private DrawableResources() {
    }
}
