package de.valvidex.sdk.util;

import android.content.Context;

import de.valvidex.sdk.SdkConfig;

import java.util.ArrayList;

/** The steps of the self-capture and the document types that the user can choose from. */
public final class CaptureTypes {
    private static final String PREFS = "captureSteps";

    private CaptureTypes() {
    }

    public enum CaptureStep {
        idfrontside,
        idbackside,
        face,
        facefrontside,
        agent
    }

    public enum DocumentType {
        idcard("ID card"),
        passport("Passport");

        private final String label;

        DocumentType(String label) {
            this.label = label;
        }
    }

    /** The names of the document types, as the search list shows them. */
    public static ArrayList<String> getItems(Context context) {
        ArrayList<String> items = new ArrayList<>();
        for (DocumentType type : DocumentType.values()) {
            items.add(type.label);
        }
        return items;
    }

    /** The user chose a document type by its name: the capture overlay follows it. */
    public static void saveSelection(String name, Context context) {
        for (DocumentType type : DocumentType.values()) {
            if (type.label.equals(name)) {
                SdkConfig.pendingOverlay = type;
            }
        }
    }

    /** Records whether the picture of a step has been taken. */
    public static void updateCaptureStep(CaptureStep step, boolean captured, Context context) {
        if (step != null && context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(step.name(), captured).apply();
        }
    }
}
