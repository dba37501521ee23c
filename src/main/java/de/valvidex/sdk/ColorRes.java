/*
 * Gathers the ids of the SDK's colour resources in one place, so that a colour can be read through
 * a field here rather than through R.color. Each field copies the id of the R.color entry with the
 * same name. The class holds nothing else and cannot be instantiated.
 */
package de.valvidex.sdk;

import de.valvidex.R;

/**
 * Colour ids of the SDK screens.
 */
public final class ColorRes {
    public static final int abortOptionText = R.color.abortOptionText;
    public static final int activeTint = R.color.activeTint;
    public static final int background = R.color.background;
    public static final int brandTint = R.color.brandTint;
    public static final int completedStepColor = R.color.completedStepColor;
    public static final int dialogButtonBackground = R.color.dialogButtonBackground;
    public static final int dialogButtonText = R.color.dialogButtonText;
    public static final int dialogText = R.color.dialogText;
    public static final int documentIconTint = R.color.documentIconTint;
    public static final int documentNameText = R.color.documentNameText;
    public static final int errorText = R.color.errorText;
    public static final int info_background_expanded = R.color.info_background_expanded;
    public static final int linkText = R.color.linkText;
    public static final int logoTint = R.color.logoTint;
    public static final int otherBubbleColor = R.color.otherBubbleColor;
    public static final int ownBubbleColor = R.color.ownBubbleColor;
    /**
     * primary and primaryColor point at two separate colour entries, not one.
     */
    public static final int primary = R.color.primary;
    public static final int primaryColor = R.color.primaryColor;
    public static final int progressTint = R.color.progressTint;
    public static final int secondaryVariant = R.color.secondaryVariant;
    public static final int waitingBackground = R.color.waitingBackground;

    /**
     * Private, so the class serves only its static ids.
     */
    private ColorRes() {
    }
}
