/*
 * Binder interface with one call, onReceiveResult, taking a result code and a nullable Bundle.
 * Stub is the receiving side: it registers itself under DESCRIPTOR and unpacks
 * FIRST_CALL_TRANSACTION into onReceiveResult. asInterface hands back the local Stub for an
 * in-process binder and otherwise a Proxy2.
 */
package result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ResultReceiver extends IInterface {

    /**
     * The replace turns each '$' into '.', giving android.support.v4.os.IResultReceiver.
     */
    String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');

    abstract class ParcelHelper {
        /**
         * An int marker precedes the value: nonzero means the creator reads a parcelable, zero
         * means null.
         */
        private static Object readNullableParcelable(Parcel in, Parcelable.Creator creator) {
            return in.readInt() != 0 ? creator.createFromParcel(in) : null;
        }
    }

    void onReceiveResult(int resultCode, Bundle resultData);

    abstract class Stub extends Binder implements ResultReceiver {

        /* Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this
            // same object in-process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ResultReceiver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof ResultReceiver)
                        ? (ResultReceiver) iin
                        : new Proxy2(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Transactions in the call range must start with the DESCRIPTOR token, else
            // enforceInterface throws.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case FIRST_CALL_TRANSACTION:
                    // Reads the int result code first, then the nullable Bundle; the sender must
                    // write them in that order.
                    this.onReceiveResult(
                            data.readInt(),
                            (Bundle) ParcelHelper.readNullableParcelable(data, Bundle.CREATOR));
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy2 implements ResultReceiver {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // This proxy does not forward calls to the remote binder
                throw new UnsupportedOperationException();
            }
        }
    }
}
