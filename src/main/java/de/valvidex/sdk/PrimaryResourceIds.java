/*
 * Holds two static integer Android resource ids, for the primary and accent colours.
 */
package de.valvidex.sdk;

public abstract class PrimaryResourceIds {
    public static final int primaryColorRes = 2131034115;
    public static final int accentColorRes = 2131034116;
}
