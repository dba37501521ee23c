/*
 * Holds one static integer Android resource id, the overlay colour constant.
 */
package de.valvidex.sdk;

public abstract class OverlayResourceIds {
    public static final int overlayColorRes = 2131623936;
}
