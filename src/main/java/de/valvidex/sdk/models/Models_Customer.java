package de.valvidex.sdk.models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.util.AppLogger;

/** The identification's state as the backend gives it for a token. */
public class Models_Customer {

    /**
     * The SdkConfig fields that are settings of an identification and may come with the backend's
     * answer. The step state of the screens (isSidePicked, contractShown, ...) is not among them,
     * nor are the constants server and stepProgress or the app's certificate provider.
     */
    private static final List<String> SETTINGS = Arrays.asList(
            "accountDataStored", "allowedCountries", "alternativeLayout", "autoSmsConfirmation", "boldTitles",
            "callbackUrl", "channel", "chatBarHidden", "clearActivityStack", "contractPreviewHidden", "contractUrl",
            "currentStepName", "customWaitingBackground", "customWaitingScreen", "docExpired", "eSignEnabled",
            "emailFlag", "emailTanEnabled", "embeddedCompletion", "errorMessage", "frameHeight", "frameWidth",
            "hasAdditionalStep", "hasCameraPermission", "hasError", "hasMicPermission", "hasPendingPoll", "hasSound",
            "heightPx", "hideWaitingInstruction", "hintDelayMs", "isBackSide", "isCameraAllowed", "isCaptured",
            "isDebugLog", "isDeviceRotated", "isEditing", "isFinished", "isFlashOn", "isLivenessRunning", "isLocked",
            "isLowLight", "isMirrored", "isNetworkSlow", "isPendingUpload", "isPreviewing", "isProcessing",
            "isRecordingAudio", "isRetryEnabled", "language", "lastUrl", "maskPersonalData", "maskedContactsEnabled",
            "maskedEmail", "maskedPhone", "maxRecordingMs", "originalEmail", "originalPhone", "overriddenUIElements",
            "panelAlpha", "phoneNumberLocked", "phoneTanEnabled", "pollIntervalSec", "redirectUrl", "requireLiveness",
            "reroutingEnabled", "sanctionsCleared", "sessionLabel", "sessionUrl", "skipIntro", "skipWaitingDialog",
            "storedAccountData", "storedEmail", "storedIdentityEnabled", "storedPhoneNumber", "tanChannelSelectable",
            "transactionRef", "translucentPanel", "uiOverridesEnabled", "underlineLinks", "useCutoutOverlay",
            "whiteLogo", "widthPx");

    /** Each setting's value before any identification's settings were applied. */
    private static final Map<String, Object> DEFAULTS = new HashMap<>();

    static {
        for (String name : SETTINGS) {
            DEFAULTS.put(name, readSetting(name));
        }
    }

    private Request request;
    private boolean preEstablishVideoConnection;
    /** The media server of the call and its access token, once an agent takes the call. */
    private String wmsUrl;
    private String wmsAccessToken;
    /** The identification's settings: SdkConfig field name to value. */
    private JsonObject settings;

    public static class Request {
        private String status;
        private int positionInQueue = -1;
        private int estimatedWaitingTime = -1;

        public String getStatus() {
            return status;
        }

        public int getPositionInQueue() {
            return positionInQueue;
        }

        public int getEstimatedWaitingTime() {
            return estimatedWaitingTime;
        }

        /** True once the backend has sent both the queue position and the waiting time. */
        public boolean isPositionInitializedByResponse() {
            return positionInQueue >= 0 && estimatedWaitingTime >= 0;
        }
    }

    public Request getRequest() {
        return request;
    }

    public boolean isPreEstablishVideoConnection() {
        return preEstablishVideoConnection;
    }

    public String getWmsUrl() {
        return wmsUrl;
    }

    public String getWmsAccessToken() {
        return wmsAccessToken;
    }

    /**
     * Applies the identification's settings to SdkConfig: each one that the answer names gets its
     * value, every other one its default, so no setting of an earlier identification stays.
     */
    public void applySettings() {
        Gson gson = new Gson();
        for (String name : SETTINGS) {
            JsonElement value = settings == null ? null : settings.get(name);
            try {
                Field field = SdkConfig.class.getField(name);
                boolean useDefault = value == null || value.isJsonNull() && field.getType().isPrimitive();
                field.set(null, useDefault ? DEFAULTS.get(name) : gson.fromJson(value, field.getGenericType()));
            } catch (ReflectiveOperationException | RuntimeException e) {
                AppLogger.error("IDNOW_Models_Customer", "Setting " + name + " not applied", e);
            }
        }
    }

    private static Object readSetting(String name) {
        try {
            return SdkConfig.class.getField(name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
