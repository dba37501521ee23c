package de.valvidex.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.valvidex.sdk.SdkEventListener;

/** Opens the screens that the video activity leaves to: documents, the error screen, uploads. */
public final class ScreenRouter {
    private ScreenRouter() {
    }

    /** Opens a document of the web host in the browser. */
    public static void openDocument(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Shows the error screen. With showBack the user goes back to retry; without it the
     * identification is cancelled.
     */
    public static void openErrorScreen(SdkEventListener listener, Context context, Boolean showBack) {
        new AlertDialog.Builder(context)
                .setTitle(Localization.getMessageOrDefault(context, "js.mobile.videoidentplus.somehting.wrong.title", Localization.somethingWrongTitle))
                .setMessage(Localization.getMessageOrDefault(context, "js.mobile.videoidentplus.somehting.wrong.desc", Localization.somethingWrongDesc))
                .setCancelable(false)
                .setPositiveButton(Localization.getMessageOrDefault(context, "js.mobile.videoidentplus.somehting.wrong.button", Localization.somethingWrongButton),
                        (dialog, which) -> {
                            if (Boolean.TRUE.equals(showBack)) {
                                listener.onRetry();
                            } else {
                                listener.onCancel();
                            }
                        })
                .show();
    }

    /** Hands a JPEG (e.g. the drawn signature) to the listener, which uploads it. */
    public static void uploadImage(String name, byte[] jpeg, SdkEventListener listener) {
        listener.onUpload(jpeg, "image/jpeg");
    }
}
