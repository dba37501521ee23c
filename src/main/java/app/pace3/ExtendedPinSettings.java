/*
 * Extends ChangePinSettings with a certificate listener and a new-PIN callback.
 */
package app.pace3;

import eid.client2.CertificateConsumer;
import eid.client2.CertificateListenerProvider;

public interface ExtendedPinSettings extends ChangePinSettings, CertificateListenerProvider {
    CertificateConsumer getNewPinCallback();
}
