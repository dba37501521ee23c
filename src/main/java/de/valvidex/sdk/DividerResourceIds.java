/*
 * Holds a single static integer Android resource id constant.
 */
package de.valvidex.sdk;

public abstract class DividerResourceIds {
    public static final int dividerDimenRes = 2131165281;
}
