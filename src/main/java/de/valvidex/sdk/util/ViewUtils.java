package de.valvidex.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.SdkEventListener;

import java.lang.ref.WeakReference;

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

    // --- Dialogs, texts and styles of the video activity. ---

    private static WeakReference<Dialog> shownAlert = new WeakReference<>(null);

    private static String text(Context context, String key) {
        String text = Localization.getMessageOrDefault(context, key, null);
        return text.isEmpty() ? key : text;
    }

    /**
     * Colours the layers of a Lottie animation whose name contains the layer name. The colour is
     * a colour value or a colour resource id.
     */
    public static void tint(int color, LottieAnimationView view, String layerName) {
        int value = (color & 0xFF000000) == 0x7F000000 ? ContextCompat.getColor(view.getContext(), color) : color;
        view.addValueCallback(new KeyPath("**", layerName, "**"), LottieProperty.COLOR_FILTER,
                new LottieValueCallback<>(new SimpleColorFilter(value)));
    }

    public static void dismissDialog(Context context, Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Closes the last alert that these helpers showed. */
    public static void dismissAlert(Context context) {
        dismissDialog(context, shownAlert.get());
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** True when the field is empty; with showError the field shows the message. */
    public static boolean hasInputError(EditText field, boolean showError, String message) {
        boolean invalid = field.getText().toString().trim().isEmpty();
        if (invalid && showError) {
            field.setError(message);
        }
        return invalid;
    }

    /**
     * Opens a page of the signing web host (REGISTER, LOGIN, PASSWORD, UPDATE, NOT_REM_PASSWORD):
     * in the web view when there is one, else in the browser. A dialog given is closed first.
     */
    public static void loadPage(Context context, String page, Dialog dialog, WebView webView) {
        dismissDialog(context, dialog);
        String url = SdkConfig.server.getWebHost(IDnowSDK.getTransactionToken()) + "esign/" + page.toLowerCase(java.util.Locale.ROOT);
        if (webView != null) {
            webView.loadUrl(url);
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /** Keeps the screen on while the identification runs. */
    public static void setScreenState(Context context, boolean keepOn) {
        if (context instanceof Activity) {
            if (keepOn) {
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Asks whether to leave the identification. Leaving cancels it through the screen's
     * SdkEventListener; staying closes the dialog. With cancelable, a tap outside also stays.
     */
    public static void showAbortDialog(Context context, boolean cancelable) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(SdkStrings.getMessageOrDefault(context, "js.mobile.videoident.abort.title", SdkStrings.abortFeedbackTitleId))
                .setMessage(SdkStrings.getMessageOrDefault(context, "js.mobile.videoident.abort.desc", SdkStrings.abortFeedbackDescId))
                .setCancelable(cancelable)
                .setPositiveButton(SdkStrings.getMessageOrDefault(context, "js.mobile.videoident.abort.leave", SdkStrings.abortLeaveId), (d, which) -> {
                    if (context instanceof SdkEventListener) {
                        ((SdkEventListener) context).onCancel();
                    }
                })
                .setNegativeButton(SdkStrings.getMessageOrDefault(context, "js.mobile.videoident.abort.continue", SdkStrings.abortContinueId), null)
                .create();
        showDialog(dialog);
    }

    /** The connection to the server broke; with retry the user can start the task again. */
    public static void showConnectionErrorDialog(Context context, boolean retry, Runnable retryTask) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.sdk_video_connection_error))
                .setCancelable(false)
                .setNegativeButton(SdkStrings.getMessageOrDefault(context, "js.mobile.common.ok", SdkStrings.commonOk), null);
        if (retry && retryTask != null) {
            builder.setPositiveButton(context.getString(R.string.sdk_video_retry), (d, which) -> retryTask.run());
        }
        showDialog(builder.create());
    }

    public static void showNetworkError(Context context, boolean cancelable) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.sdk_video_no_network))
                .setCancelable(cancelable)
                .setPositiveButton(SdkStrings.getMessageOrDefault(context, "js.mobile.common.ok", SdkStrings.commonOk), null)
                .create();
        showDialog(dialog);
    }

    public static void showDialog(Dialog dialog) {
        shownAlert = new WeakReference<>(dialog);
        dialog.show();
    }

    /** The text of a message key as a short notice. */
    public static void showMessage(Context context, String key) {
        Toast.makeText(context, text(context, key), Toast.LENGTH_LONG).show();
    }

    /** Reusing the kept pictures needs all three: front side, back side and selfie. */
    public static void showMissingDocumentsAlert(Context context) {
        shownAlert = new WeakReference<>(showErrorDialog(context,
                SdkStrings.getMessageOrDefault(context, "js.mobile.videoidentplus.reuse.missing", SdkStrings.REUSE_MISSING_DEFAULT), null));
    }

    /** The text of a message key as an error that the user confirms. */
    public static void showErrorAlert(Context context, String key) {
        shownAlert = new WeakReference<>(showErrorDialog(context, text(context, key), null));
    }

    /**
     * The error of a failed request with its HTTP status; with retry the user can run the retry
     * task. The error code, when there is one, follows the message.
     */
    public static void showErrorDialog(Context context, int status, boolean retry, Runnable retryTask, String message,
                                       boolean cancelable, boolean showStatus, String code) {
        StringBuilder text = new StringBuilder(message == null ? "" : message);
        if (showStatus && status > 0) {
            text.append(" (").append(status).append(')');
        }
        if (code != null && !code.isEmpty()) {
            text.append('\n').append(code);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(Localization.getMessageOrDefault(context, "js.mobile.ident.dialog.error", Localization.resIdUpperZ))
                .setMessage(text.toString())
                .setCancelable(cancelable)
                .setNegativeButton(SdkStrings.getMessageOrDefault(context, "js.mobile.common.ok", SdkStrings.commonOk), null);
        if (retry && retryTask != null) {
            builder.setPositiveButton(context.getString(R.string.sdk_video_retry), (d, which) -> retryTask.run());
        }
        showDialog(builder.create());
    }

    public static void showErrorDialog(Context context, int status, boolean showStatus, String message, String code, boolean cancelable) {
        showErrorDialog(context, status, false, null, message, cancelable, showStatus, code);
    }
}
