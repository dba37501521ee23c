/*
 * Robolectric shadow for IsoDep that sends each APDU from a connected tag to the shared
 * IdCardStandIn and reports a 65546-byte transceive limit. The static card has to be assigned
 * before the first transceive, which CardSession does in its constructor.
 */
package nfc.card;

import android.nfc.tech.IsoDep;

import java.io.IOException;

import idcard.IdCardStandIn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * Test shadow: a connected IsoDep talks to the ID card stand-in; the card supports extended length.
 */
@Implements(IsoDep.class)
public class StandInIsoDep extends ShadowIsoDep {
    /**
     * Static, so every shadowed IsoDep in the test talks to the same card.
     */
    public static IdCardStandIn card;

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        // An unconnected tag throws before the card sees any APDU.
        if (!isConnected()) {
            throw new IOException("Tag is not connected");
        }
        return card.transceive(data);
    }

    @Implementation
    @Override
    protected int getMaxTransceiveLength() {
        return 65546;
    }

    @Implementation
    @Override
    protected boolean isExtendedLengthApduSupported() {
        return true;
    }
}
