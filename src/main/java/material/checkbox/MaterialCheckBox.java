/*
 * A checkbox that takes its button tint from styled attributes and can instead tint the button
 * from theme colors. The constructor applies a buttonTint attribute if one is present and records
 * the useMaterialThemeColors flag. onAttachedToWindow applies the theme-color tint list when that
 * flag is set and no button tint exists, and setUseMaterialThemeColors switches this on or off at
 * any time. The theme tint list is built once and cached in tintList.
 */
package material.checkbox;

import material.Attr;
import material.Style;
import material.Styleable;

import com.google.android.material.resources.MaterialResources;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import ui.theme.ThemeColors;

public class MaterialCheckBox extends AppCompatCheckBox {


  // The styles mentioned here provides default attributes for checkbox button.
  private static final int DEF_STYLE_RES = Style.checkBoxDefault;

  /**
   * Rows are matched in order and paired by index with the colors built in
   * getMaterialThemeColorsTintList, so both arrays must keep the same order and length.
   */
  private static final int[][] CHECKED_STATES =
      new int[][]{
          new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
          new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
          new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
          new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
      };

  private boolean useMaterialThemeColors;
  private ColorStateList tintList;

  public MaterialCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, Attr.checkboxStyle);
  }

  public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, DEF_STYLE_RES),
        attrs,
        defStyleAttr);

    // The super call wrapped the context with a theme overlay, and switching to the view's own
    // context makes attributes resolve against that overlay.
    context = getContext();

    // Initialize attributes.
    TypedArray a =
        ThemeEnforcement.obtainStyledAttributes(
            context,
            attrs,
            Styleable.CheckBox,
            defStyleAttr,
            DEF_STYLE_RES);

    if (a.hasValue(Styleable.CheckBox_buttonTint)) {
      CompoundButtonCompat.setButtonTintList(this,
          MaterialResources.getColorStateList(context, a,
              Styleable.CheckBox_buttonTint));
    }

    // Defaults to false, and the flag takes effect only when the view is attached or through
    // setUseMaterialThemeColors.
    useMaterialThemeColors = a.getBoolean(Styleable.CheckBox_useMaterialThemeColors, false);
    a.recycle();
  }

  /**
   * The cache is never cleared, so theme colors are resolved only once for each view.
   */
  private ColorStateList getMaterialThemeColorsTintList() {
    if (tintList != null) {
      return tintList;
    }

    int controlActivated =
        ThemeColors.resolveViewColor(
            this,
            Attr.colorControlActivated);
    int controlHighlight =
        ThemeColors.resolveViewColor(
            this,
            Attr.colorControlHighlight);
    int controlNormal =
        ThemeColors.resolveViewColor(this, Attr.colorControlNormal);

    int[] materialCompatTintList = new int[CHECKED_STATES.length];
    // Index 0 (enabled, checked) uses the activated color at 1, index 1 (enabled, unchecked) uses
    // the highlight color at 0.54, and both disabled rows use the highlight color at 0.38.
    materialCompatTintList[0] =
        ThemeColors.blendWithAlpha(
            controlNormal, controlActivated, 1f);
    materialCompatTintList[1] =
        ThemeColors.blendWithAlpha(
            controlNormal, controlHighlight, 0.54f);
    materialCompatTintList[2] =
        ThemeColors.blendWithAlpha(
            controlNormal, controlHighlight, 0.38f);
    materialCompatTintList[3] =
        ThemeColors.blendWithAlpha(
            controlNormal, controlHighlight, 0.38f);

    tintList = new ColorStateList(CHECKED_STATES, materialCompatTintList);
    return tintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // An existing button tint, such as one set from the buttonTint attribute, takes priority over
    // the theme colors here.
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  /**
   * Sets whether the button is tinted with a color list built from the theme colors.
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    if (useMaterialThemeColors) {
      CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
    } else {
      // Turning the flag off clears the button tint entirely, including one that came from the
      // buttonTint attribute.
      CompoundButtonCompat.setButtonTintList(this, null);
    }
  }

}
