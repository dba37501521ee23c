/*
 * Holds int constants for resource ids; the first three are fixed literals and the last two come
 * from the generated R style entries.
 */
package de.valvidex.sdk;

/**
 * Resource ids.
 */
public abstract class ResourceIdsSecondary {

    public static final int extraResIdA = 2131820823;
    public static final int extraResIdB = 2131820824;
    public static final int extraResIdC = 2131821617;
    public static final int dialogTheme = de.valvidex.R.style.sdkDialogTheme;
    public static final int alertDialogTheme = de.valvidex.R.style.sdkAlertDialogTheme;
}
