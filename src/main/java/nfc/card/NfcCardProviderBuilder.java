package nfc.card;

import static java.util.Objects.requireNonNull;

import android.app.Activity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every attribute is required. Each setter clears one bit in missingAttributes, and build refuses
 * while any bit is still set.
 */
public final class NfcCardProviderBuilder {
    private long searchTimeoutMs;

    private int presenceCheckDelayMs;

    private Activity activity;

    private int removalCheckIntervalMs;

    private int isoDepTimeoutMs;

    // ~ Builder Method(s) =============================================================================================

    /**
     * Constructs a new {@link NfcCardProvider} instance from the attributes supplied to this builder
     * instance.
     *
     * @throws IllegalStateException when at least one of the required attributes are not yet supplied. The exception
     *                               description contains detailed information regarding attributes missing.
     */
    public NfcCardProvider build() throws IOException {
        // Throws IllegalStateException naming the unset attributes before any provider is created.
        // The provider's IOException for disabled NFC passes through.
        verifyComplete();
        // removalCheckIntervalMs widens from int to the provider's long.
        return NfcCardProvider.create(activity, searchTimeoutMs, presenceCheckDelayMs, isoDepTimeoutMs, removalCheckIntervalMs);
    }

    // ~ Helper Method(s) ==============================================================================================

    // ~ Bitmask(s) ================================

    private static final long ACTIVITY_MASK = 1L
            , SEARCH_TIMEOUT_MS_MASK = 1L << 1
            , PRESENCE_CHECK_DELAY_MS_MASK = 1L << 2
            , ISO_DEP_TIMEOUT_MS_MASK = 1L << 3
            , REMOVAL_CHECK_INTERVAL_MS_MASK = 1L << 4
    ;

    // ~ Check(s) ==================================

    /**
     * Returns true if and only if the {@link #setActivity} value has already been set,
     * false otherwise.
     *
     * @return {@link #hasActivity} as boolean true or false
     */
    private boolean hasActivity() {
        // A set bit means the setter was never called; a value of zero still counts as set.
        return (missingAttributes & ACTIVITY_MASK) == 0;
    }

    /**
     * Returns true if and only if the {@link #setSearchTimeoutMs} value has already been set,
     * false otherwise.
     *
     * @return {@link #hasSearchTimeout} as boolean true or false
     */
    private boolean hasSearchTimeout() {
        return (missingAttributes & SEARCH_TIMEOUT_MS_MASK) == 0;
    }

    /**
     * Returns true if and only if the {@link #setPresenceCheckDelayMs} value has already been set,
     * false otherwise.
     *
     * @return {@link #hasPresenceCheckDelay} as boolean true or false
     */
    private boolean hasPresenceCheckDelay() {
        return (missingAttributes & PRESENCE_CHECK_DELAY_MS_MASK) == 0;
    }

    /**
     * Returns true if and only if the {@link #setIsoDepTimeoutMs} value has already been set,
     * false otherwise.
     *
     * @return {@link #hasIsoDepTimeout} as boolean true or false
     */
    private boolean hasIsoDepTimeout() {
        return (missingAttributes & ISO_DEP_TIMEOUT_MS_MASK) == 0;
    }

    /**
     * Returns true if and only if the {@link #setRemovalCheckIntervalMs} value has already been set,
     * false otherwise.
     *
     * @return {@link #hasRemovalCheckInterval} as boolean true or false
     */
    private boolean hasRemovalCheckInterval() {
        return (missingAttributes & REMOVAL_CHECK_INTERVAL_MS_MASK) == 0;
    }

    private void verifyComplete() {
        // This reaches zero only after all five setters have run, in any order. Calling a setter
        // twice is harmless.
        if (missingAttributes != 0L) {
            throw new IllegalStateException(describeMissingAttributes());
        }
    }

    private String describeMissingAttributes() {
        // Lists every missing name, not only the first. Example: only setActivity called gives
        // [searchTimeoutMs, presenceCheckDelayMs, isoDepTimeoutMs, removalCheckIntervalMs].
        List<Object> missing = new ArrayList<>();

        // required
        if (!hasActivity()) {
            missing.add("activity");
        }
        if (!hasSearchTimeout()) {
            missing.add("searchTimeoutMs");
        }
        if (!hasPresenceCheckDelay()) {
            missing.add("presenceCheckDelayMs");
        }
        if (!hasIsoDepTimeout()) {
            missing.add("isoDepTimeoutMs");
        }
        if (!hasRemovalCheckInterval()) {
            missing.add("removalCheckIntervalMs");
        }
        return "Cannot build customAndroidNFCCardProvider, some of required attributes are not set " + missing;
    }

    // ~ Setter(s) =================================

    /**
     * Required.
     */
    public final NfcCardProviderBuilder setActivity(Activity activity) {
        // A null activity fails at once with a NullPointerException and leaves its bit set.
        this.activity = requireNonNull(activity, "activity");
        this.missingAttributes &= ~ACTIVITY_MASK;
        return this;
    }

    /**
     * Required.
     */
    public final NfcCardProviderBuilder setSearchTimeoutMs(long searchTimeoutMs) {
        // There is no range check: zero or negative timeouts are passed on unchanged.
        this.searchTimeoutMs = searchTimeoutMs;
        this.missingAttributes &= ~SEARCH_TIMEOUT_MS_MASK;
        return this;
    }

    /**
     * Required.
     */
    public final NfcCardProviderBuilder setPresenceCheckDelayMs(int presenceCheckDelayMs) {
        // Ends up in the reader-mode polling options as the presence check delay.
        this.presenceCheckDelayMs = presenceCheckDelayMs;
        this.missingAttributes &= ~PRESENCE_CHECK_DELAY_MS_MASK;
        return this;
    }

    /**
     * Required.
     */
    public final NfcCardProviderBuilder setIsoDepTimeoutMs(int isoDepTimeoutMs) {
        // Applied to each IsoDep before it connects.
        this.isoDepTimeoutMs = isoDepTimeoutMs;
        this.missingAttributes &= ~ISO_DEP_TIMEOUT_MS_MASK;
        return this;
    }

    /**
     * Required.
     */
    public final NfcCardProviderBuilder setRemovalCheckIntervalMs(int removalCheckIntervalMs) {
        // A value of zero or less makes waitForCardRemoval skip polling and close at once.
        this.removalCheckIntervalMs = removalCheckIntervalMs;
        this.missingAttributes &= ~REMOVAL_CHECK_INTERVAL_MS_MASK;
        return this;
    }

    // ~ Initial bit flags =========================

    private long missingAttributes = ACTIVITY_MASK | SEARCH_TIMEOUT_MS_MASK | PRESENCE_CHECK_DELAY_MS_MASK | ISO_DEP_TIMEOUT_MS_MASK | REMOVAL_CHECK_INTERVAL_MS_MASK;
}
