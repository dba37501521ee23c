package eid.client2;

import common.CertificateDescription;

/**
 * Also asks for the CAN, which the card wants before the last PIN try.
 */
public interface ExtendedCertificateListener extends CertificateListener {
    /** The CAN is needed. */
    void onCertificateRejected(CertificateDescription sink);

    /** The CAN was wrong. */
    void onCertificateReceived(CertificateDescription sink);
}
