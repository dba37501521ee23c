/*
 * Checks that DefaultPaceHandlerFactory returns no card provider and runs the callback it was
 * handed when NFC hardware and the NFC feature exist but the adapter is switched off.
 */
package app.pace;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DefaultPaceHandlerFactoryTest {

    @Test
    public void nfcSwitchedOffGivesNoProviderAndCallsBack() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Only the adapter state differs from the NFC set-up in the other tests, where the adapter
        // is enabled.
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(false);
        // A one-element array lets the lambda record that it ran, since a captured local must be
        // effectively final.
        var called = new boolean[1];

        var provider = new DefaultPaceHandlerFactory().createPaceHandler(activity, () -> {
            called[0] = true;
            return null;
        });

        assertNull(provider);
        assertTrue(called[0]);
    }
}
