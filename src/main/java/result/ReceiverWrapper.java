/*
 * Parcelable carrier for a ResultReceiver binder. Unparceling wraps the received binder through
 * ResultReceiver.Stub.asInterface; parceling writes the held receiver's binder, first creating a
 * LocalReceiver when none is held, so incoming results reach onReceiveResult.
 */
package result;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

public class ReceiverWrapper implements Parcelable {
    ResultReceiver receiver;
    final Handler handler = null;
    final boolean isOneway = false;

    ReceiverWrapper(Parcel parcel) {
        // A null binder yields a null receiver, which writeToParcel later replaces with a
        // LocalReceiver.
        this.receiver = ResultReceiver.Stub.asInterface(parcel.readStrongBinder());
    }

    public static final Creator<ReceiverWrapper> CREATOR = new Creator<ReceiverWrapper>() {
        @Override
        public ReceiverWrapper createFromParcel(Parcel in) {
            return new ReceiverWrapper(in);
        }

        @Override
        public ReceiverWrapper[] newArray(int size) {
            return new ReceiverWrapper[size];
        }
    };

    class LocalReceiver extends ResultReceiver.Stub {
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // With handler null, results run onReceiveResult directly on the thread delivering the
            // call; the posting branch uses ResultRunnable.
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                ReceiverWrapper.this.onReceiveResult(resultCode, resultData);
            }
        }
    }

    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            ReceiverWrapper.this.onReceiveResult(resultCode, resultData);
        }
    }

    /**
     * Empty hook; results reach it only through a LocalReceiver, so subclasses override it to act
     * on them.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Synchronizing on this means concurrent writes create at most one LocalReceiver and all
        // send the same binder.
        synchronized (this) {
            if (receiver == null) {
                receiver = new LocalReceiver();
            }

            dest.writeStrongBinder(receiver.asBinder());
        }
    }
}
