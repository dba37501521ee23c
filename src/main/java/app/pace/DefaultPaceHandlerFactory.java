package app.pace;

import app.auth.PaceHandlerFactory;
import card.apdu.CardProvider;
import nfc.card.NfcCardProviderBuilder;

import android.app.Activity;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Builds the NFC card provider on the activity's NFC adapter; when NFC is off or missing the
 * callback runs and no provider is returned.
 */
public class DefaultPaceHandlerFactory implements PaceHandlerFactory {
    private static final long CARD_SEARCH_TIMEOUT_MS = 60_000;
    private static final int PRESENCE_CHECK_DELAY_MS = 1_000;
    private static final int ISO_DEP_TIMEOUT_MS = 5_000;
    private static final int REMOVAL_CHECK_INTERVAL_MS = 500;

    @Override
    public CardProvider createPaceHandler(Activity activity, Function0<Unit> callback) {
        try {
            return new NfcCardProviderBuilder()
                    .setActivity(activity)
                    .setSearchTimeoutMs(CARD_SEARCH_TIMEOUT_MS)
                    .setPresenceCheckDelayMs(PRESENCE_CHECK_DELAY_MS)
                    .setIsoDepTimeoutMs(ISO_DEP_TIMEOUT_MS)
                    .setRemovalCheckIntervalMs(REMOVAL_CHECK_INTERVAL_MS)
                    .build();
        } catch (IOException e) {
            callback.invoke();
            return null;
        }
    }
}
