/*
 * Holds the fourteen values given to the public constructor and writes them to a Parcel in a fixed
 * order. CREATOR reads them back in that same order; Java evaluates constructor arguments left to
 * right, which keeps the reads aligned. A field added to writeToParcel must be read at the same
 * position.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play services wake-lock stats event (the served class has no public
 * constructor): the event's fields, parcelable so that it can ride in an Intent.
 */
public class WakeLockEvent implements Parcelable {
    private final long timeMillis;
    private final int eventType;
    private final String wakeLockName;
    private final int wakeLockType;
    private final List<String> callingPackages;
    private final String secondaryWakeLockName;
    private final long elapsedRealtime;
    private final int deviceState;
    private final String eventKey;
    private final String hostPackage;
    private final float beginPowerPercentage;
    private final long timeout;
    private final String codePackage;
    private final boolean acquiredWithTimeout;

    public WakeLockEvent(long timeMillis, int eventType, String wakeLockName, int wakeLockType, List<String> callingPackages, String secondaryWakeLockName, long elapsedRealtime, int deviceState, String eventKey, String hostPackage, float beginPowerPercentage, long timeout, String codePackage, boolean acquiredWithTimeout) {
        this.timeMillis = timeMillis;
        this.eventType = eventType;
        this.wakeLockName = wakeLockName;
        this.wakeLockType = wakeLockType;
        this.callingPackages = callingPackages;
        this.secondaryWakeLockName = secondaryWakeLockName;
        this.elapsedRealtime = elapsedRealtime;
        this.deviceState = deviceState;
        this.eventKey = eventKey;
        this.hostPackage = hostPackage;
        this.beginPowerPercentage = beginPowerPercentage;
        this.timeout = timeout;
        this.codePackage = codePackage;
        this.acquiredWithTimeout = acquiredWithTimeout;
    }

    public String getWakeLockName() {
        return wakeLockName;
    }

    public int getEventType() {
        return eventType;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(timeMillis);
        out.writeInt(eventType);
        out.writeString(wakeLockName);
        out.writeInt(wakeLockType);
        out.writeStringList(callingPackages);
        out.writeString(secondaryWakeLockName);
        out.writeLong(elapsedRealtime);
        out.writeInt(deviceState);
        out.writeString(eventKey);
        out.writeString(hostPackage);
        out.writeFloat(beginPowerPercentage);
        out.writeLong(timeout);
        out.writeString(codePackage);
        out.writeInt(acquiredWithTimeout ? 1 : 0);
    }

    public static final Creator<WakeLockEvent> CREATOR = new Creator<WakeLockEvent>() {
        public WakeLockEvent createFromParcel(Parcel in) {
            long time = in.readLong();
            int type = in.readInt();
            String name = in.readString();
            int lockType = in.readInt();
            List<String> packages = new ArrayList<String>();
            in.readStringList(packages);
            return new WakeLockEvent(time, type, name, lockType, packages, in.readString(), in.readLong(), in.readInt(), in.readString(), in.readString(), in.readFloat(), in.readLong(), in.readString(), in.readInt() != 0);
        }

        public WakeLockEvent[] newArray(int size) {
            return new WakeLockEvent[size];
        }
    };
}
