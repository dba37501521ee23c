package app.interop;

import android.os.IInterface;
import dynamic.ObjectHandle;

/**
 * Binder interface whose two calls are served by codes 1 and 2 in CertificateStub.
 */
public interface CertificateHolder extends IInterface {
    ObjectHandle getCertificate();

    int getVersion();
}
