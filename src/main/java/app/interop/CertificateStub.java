/*
 * Receiving side of the certificate binder interface. The constructor registers a fixed interface
 * descriptor with BinderStub. dispatchTransaction maps each incoming transaction code to
 * getCertificate or getVersion, which concrete subclasses implement, and writes the result into
 * the reply parcel.
 */
package app.interop;

import android.os.Parcel;
import binder.BinderStub;
import binder.ParcelUtils;
import dynamic.ObjectWrapper;

public abstract class CertificateStub extends BinderStub implements CertificateHolder {

    public CertificateStub() {
        super("com.google.android.gms.common.internal.ICertData");
    }

    // Handles incoming transactions: 1 returns the certificate, 2 the version.
    @Override protected final boolean dispatchTransaction(int code, Parcel in, Parcel out, int flags) {
        switch (code) {
            case 1:
                ObjectWrapper certificate = getCertificate();
                // The reply must start with the no-exception marker, because the caller reads the
                // exception status before it reads the payload. The same order is kept in both
                // cases.
                out.writeNoException();
                ParcelUtils.writeObject(out, certificate);
                return true;
            case 2:
                int version = getVersion();
                out.writeNoException();
                out.writeInt(version);
                return true;
            // Returning false tells the binder layer that this code was not handled here.
            default:
                return false;
        }
    }
}
