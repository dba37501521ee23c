/*
 * Resolves theme colors from attributes, with or without fallbacks, and mixes colors with androidx
 * ColorUtils. The View variants delegate to the Context or MaterialColors forms.
 */
package ui.theme;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

public abstract class ThemeColors {

    public static int resolveColorOr(Context context, int attribute, int fallback) {
        TypedValue value = MaterialAttributes.resolve(context, attribute);
        // Returns the raw data of the resolved value, or fallback when resolve returns null.
        return value != null ? value.data : fallback;
    }

    public static int resolveColorByName(Context context, int attribute, String fallbackName) {
        return MaterialColors.getColor(context, attribute, fallbackName);
    }

    public static int resolveViewColor(View view, int attribute) {
        return MaterialColors.getColor(view, attribute);
    }

    public static int resolveViewColorOr(View view, int attribute, int fallback) {
        return resolveColorOr(view.getContext(), attribute, fallback);
    }

    public static boolean isLight(int color) {
        // Fully transparent is never light; otherwise a relative luminance above 0.5 counts as
        // light.
        return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5;
    }

    public static int compositeOver(int color, int background) {
        // compositeColors takes the foreground first, so the second argument is drawn over the
        // first.
        return ColorUtils.compositeColors(background, color);
    }

    public static int blendWithAlpha(int color, int background, float ratio) {
        // For example, a background alpha of 255 and a ratio of 0.2 give round(51.0) = 51, and
        // that translucent background is then laid over color.
        int alpha = Math.round(Color.alpha(background) * ratio);
        int overlay = ColorUtils.setAlphaComponent(background, alpha);
        return compositeOver(color, overlay);
    }

    public static int blendViewColors(View view, int colorAttribute, int backgroundAttribute, float alpha) {
        return blendWithAlpha(
            resolveViewColor(view, colorAttribute),
            resolveViewColor(view, backgroundAttribute),
            alpha);
    }
}
