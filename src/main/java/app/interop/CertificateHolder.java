/*
 * Binder interface that exposes a wrapped certificate object and an integer version.
 */
package app.interop;

import android.os.IInterface;
import dynamic.ObjectWrapper;

public interface CertificateHolder extends IInterface {
    ObjectWrapper getCertificate();

    int getVersion();
}
