/*
 * Supplies the MAC key and the encryption key for secure messaging.
 */
package app.securechannel;

import org.bouncycastle.crypto.params.KeyParameter;

public interface SessionKeys {

    KeyParameter getKMac();

    KeyParameter getKEnc();
}
