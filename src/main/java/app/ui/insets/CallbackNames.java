/*
 * Holds string keys naming callback events and user-facing steps in one abstract class that is not
 * instantiated directly. The fields are public static and not final, so the values can be
 * reassigned at runtime. Most are camel-case method-like names, while several contain spaces and
 * must be matched exactly.
 */
package app.ui.insets;

public abstract class CallbackNames {

    public static String ON_ADDITIONAL_DATA_REQUIRED        = "onAdditionalDataRequired";
    public static String ON_AUTHENTICATION_PROGRESS         = "onAuthenticationProgress";
    public static String ON_EID_CARD_CHECK_FAILED           = "onEidCardCheckFailed";
    public static String ON_EID_CARD_LOST                   = "onEidCardLost";
    public static String ON_SECRET_WRONG                    = "onSecretWrong";
    /**
     * Contains a space, unlike the other on-prefixed names, so it must be matched literally.
     */
    public static String ON_SUCCESS_PIN                     = "onSuccess PIN";
    public static String ON_CONNECTION_TIMEOUT              = "onConnectionTimeout";
    /**
     * These last four are step labels with spaces, not callback-method names.
     */
    public static String CONFIRM_MOBILE_NUMBER              = "confirm mobile number";
    public static String VERIFICATION_CODE                  = "verification code";
    public static String PREPARE_SIGNING                    = "prepare signing";
    public static String DOCUMENTS_SIGNING                  = "documents signing";
}
