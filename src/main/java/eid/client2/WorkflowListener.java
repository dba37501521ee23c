package eid.client2;

import app.rights.RightsPair;
import common.CertificateDescription;

import java.net.URL;
import java.util.Optional;

/**
 * Progress and questions of the online authentication.
 */
public interface WorkflowListener {
    enum Progress {
        PACE_COMPLETED,
        TA_COMPLETED,
        CA_COMPLETED,
        PAOS_COMPLETED
    }

    void onProgress(Progress progress);

    /** The service provider's certificate, the rights it asks for and the age check date. */
    void onAccessRights(CardInfo info, RightsPair rights, Optional dateOfBirth);

    /** The rights the user agrees to go into the sink. */
    void onCertificateDescription(CertificateDescription sink);

    /** The certificate serial number of the card, when known. */
    void onError(Optional certificateSerial);

    void onRefreshAddress(URL refreshAddress);
}
