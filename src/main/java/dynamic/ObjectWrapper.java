/*
 * Binder interface whose abstract Stub hands the IObjectWrapper interface descriptor to
 * BinderStub.
 */
package dynamic;

import android.os.IInterface;

import binder.BinderStub;

public interface ObjectWrapper extends IInterface {
    abstract class Stub extends BinderStub implements ObjectWrapper {
        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }
    }
}
