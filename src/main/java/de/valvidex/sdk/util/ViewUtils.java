package de.valvidex.sdk.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import de.valvidex.R;
import de.valvidex.sdk.ColorRes;
import de.valvidex.sdk.SdkConfig;

/** Styles and dialogs shared by the SDK's screens. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Shows the checked or unchecked box of a toggle. */
    public static void setCheckedImage(ImageView view, boolean checked) {
        view.setImageResource(checked ? R.drawable.sdk_radio_checked : R.drawable.sdk_radio_unchecked);
    }

    /** The text colour of the SDK's buttons, over the background they already have. */
    public static void applyButtonStyle(Button button) {
        button.setTextColor(ContextCompat.getColor(button.getContext(), ColorRes.dialogButtonText));
        button.setAllCaps(false);
    }

    /** A button in the colours that the app overrides it with ("#RRGGBB"); null keeps the style's. */
    public static void applyButtonStyle(Button button, String background, String text) {
        applyButtonStyle(button);
        if (background != null) {
            button.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(background)));
        }
        if (text != null) {
            button.setTextColor(Color.parseColor(text));
        }
    }

    /** A text that acts as a link: the link colour, underlined when the settings ask for it. */
    public static void applyTextStyle(TextView view) {
        view.setTextColor(ContextCompat.getColor(view.getContext(), ColorRes.linkText));
        if (SdkConfig.underlineLinks) {
            view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    public static void setImageWithTint(ImageView view, int drawableRes, int colorRes) {
        view.setImageResource(drawableRes);
        view.setColorFilter(ContextCompat.getColor(view.getContext(), colorRes));
    }

    /** A message with an OK button, which runs the listener. */
    public static AlertDialog showMessageDialog(Context context, String message, DialogInterface.OnClickListener onOk) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(SdkStrings.getMessageOrDefault(context, "js.mobile.common.ok", SdkStrings.commonOk), onOk)
                .create();
        dialog.show();
        return dialog;
    }

    /** An error that the user can only confirm; the listener decides what follows. */
    public static AlertDialog showErrorDialog(Context context, String message, DialogInterface.OnClickListener onOk) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(Localization.getMessageOrDefault(context, "js.mobile.ident.dialog.error", Localization.resIdUpperZ))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(SdkStrings.getMessageOrDefault(context, "js.mobile.common.ok", SdkStrings.commonOk), onOk)
                .create();
        dialog.show();
        return dialog;
    }
}
