/*
 * Exposes the SDK's styleable arrays and the indexes of their attributes. An int[] field is what
 * obtainStyledAttributes takes, and each int field is the index to read from the TypedArray that
 * call returns.
 */
package de.valvidex.sdk;

import de.valvidex.R;

/** Styleable attributes of the SDK's views. */
public final class StyleableAttributes {
    public static final int[] indicatorLayout = R.styleable.IndicatorLayout;
    public static final int indicatorLayoutBackground = R.styleable.IndicatorLayout_indicatorBackground;
    public static final int indicatorLayoutUnselectedBackground = R.styleable.IndicatorLayout_indicatorUnselectedBackground;
    public static final int[] CameraCutoutOverlayView = R.styleable.CameraCutoutOverlayView;
    /**
     * The index fields drop the cutout prefix of their attributes: CameraCutoutOverlayView_top
     * reads cutoutTop, and bottom, start and end follow the same pattern.
     */
    public static final int CameraCutoutOverlayView_top = R.styleable.CameraCutoutOverlayView_cutoutTop;
    public static final int CameraCutoutOverlayView_bottom = R.styleable.CameraCutoutOverlayView_cutoutBottom;
    public static final int CameraCutoutOverlayView_start = R.styleable.CameraCutoutOverlayView_cutoutStart;
    public static final int CameraCutoutOverlayView_end = R.styleable.CameraCutoutOverlayView_cutoutEnd;
    public static final int CameraCutoutOverlayView_cutout_type = R.styleable.CameraCutoutOverlayView_cutout_type;

    private StyleableAttributes() {
    }
}
