package eid.client2;

import common.CertificateDescription;

/**
 * Asks the app for the PIN: the answer goes into the given sink.
 */
public interface CertificateListener {
    /** Tries left after a wrong PIN. */
    enum Limit {
        UNLIMITED,
        TWO,
        ONE
    }

    /** The PIN is needed. */
    void onCertificate(CertificateDescription sink);

    /** The PIN was wrong; limit tells the tries left. */
    void onCertificateWithLimit(Limit limit, CertificateDescription sink);
}
