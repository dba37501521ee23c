package eid.client2;

import common.CertificateDescription;

/**
 * Asks the app for the new PIN of a PIN change.
 */
public interface CertificateConsumer {
    void accept(CertificateDescription sink);
}
