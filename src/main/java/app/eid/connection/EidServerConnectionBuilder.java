/*
 * Collects the settings for a pre-shared-key connection, including the identity and key, and
 * passes them to TlsConnections.createPskConnection on build. Each required attribute owns one bit
 * of missingAttributes, cleared by its setter, and build throws IllegalStateException listing the
 * names whose bits remain. The mode is always ENABLE, since only the constructor calls the private
 * setMode. Setters can be repeated and the last value wins.
 */
package app.eid.connection;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import eid.client.ToggleMode;
import eid.client.BribeTecException;

/**
 * Builder for {@link EidServerConnection}; every attribute except the mode must be set before building.
 */
public final class EidServerConnectionBuilder {

    private ToggleMode mode;
    private int connectionTimeoutMs;
    private int connectionRetries;
    private String id;
    private byte[] preSharedKey;
    private InetSocketAddress targetAddress;
    private long connectionRetryInterval;
    /**
     * Bits: 1 timeout, 0b10 retries, 0b100 retry interval, 0b1000 target address, 0b10000 id,
     * 0b100000 preSharedKey; 63 marks all six as unset.
     */
    private long missingAttributes = 63;

    public EidServerConnectionBuilder() {
        setMode(ToggleMode.ENABLE);
    }

    private void ensureAllSet() {
        if (missingAttributes != 0) {
            throw new IllegalStateException(describeMissing());
        }
    }

    private boolean isConnectionRetriesSet() {
        return (missingAttributes & 0b10) == 0;
    }

    private boolean isConnectionRetryIntervalSet() {
        return (missingAttributes & 0b100) == 0;
    }

    private boolean isConnectionTimeoutSet() {
        return (missingAttributes & 1) == 0;
    }

    /**
     * Example: with everything set except the key the mask is 0b100000 = 32, giving
     * [preSharedKey].
     */
    private String describeMissing() {
        List<String> missing = new ArrayList<>();
        if (!isConnectionTimeoutSet()) {
            missing.add("connectionTimeoutMs");
        }
        if (!isConnectionRetriesSet()) {
            missing.add("connectionRetries");
        }
        if (!isConnectionRetryIntervalSet()) {
            missing.add("connectionRetryInterval");
        }
        if (!isTargetAddressSet()) {
            missing.add("targetAddress");
        }
        if (!isIdSet()) {
            missing.add("id");
        }
        if (!isPreSharedKeySet()) {
            missing.add("preSharedKey");
        }

        return "Cannot build eidServerConnection, some of required attributes are not set " + missing;
    }

    private boolean isIdSet() {
        return (missingAttributes & 0b10000) == 0;
    }

    private boolean isPreSharedKeySet() {
        return (missingAttributes & 0b100000) == 0;
    }

    private EidServerConnectionBuilder setMode(ToggleMode mode) {
        this.mode = mode;
        return this;
    }

    private boolean isTargetAddressSet() {
        return (missingAttributes & 0b1000) == 0;
    }

    /**
     * Passes this builder's own copy of the key, so repeated builds hand over that same array.
     */
    public EidServerConnection build() throws BribeTecException {
        ensureAllSet();
        return TlsConnections.createPskConnection(
                connectionTimeoutMs, connectionRetries, connectionRetryInterval, mode,
                targetAddress, id, preSharedKey
        );
    }


    /**
     * Values, including zero or negative counts, are stored unchecked.
     */
    public EidServerConnectionBuilder setConnectionRetries(int connectionRetries) {
        this.connectionRetries = connectionRetries;
        missingAttributes &= ~0b10;
        return this;
    }


    public EidServerConnectionBuilder setConnectionRetryInterval(long connectionRetryInterval) {
        this.connectionRetryInterval = connectionRetryInterval;
        missingAttributes &= ~0b100;
        return this;
    }


    public EidServerConnectionBuilder setConnectionTimeoutMs(int connectionTimeoutMs) {
        this.connectionTimeoutMs = connectionTimeoutMs;
        missingAttributes &= ~1;
        return this;
    }


    public EidServerConnectionBuilder setId(String id) {
        // Rejects null before storing, so the id bit is cleared only for a real value.
        Objects.requireNonNull(id, "id");
        this.id = id;
        missingAttributes &= ~0b10000;
        return this;
    }


    public EidServerConnectionBuilder setPreSharedKey(byte... preSharedKey) {
        // The array is copied so later changes by the caller do not reach the builder; a null
        // array throws NullPointerException here and the bit stays set.
        this.preSharedKey = preSharedKey.clone();
        missingAttributes &= ~0b100000;
        return this;
    }


    public EidServerConnectionBuilder setTargetAddress(InetSocketAddress targetAddress) {
        Objects.requireNonNull(targetAddress, "targetAddress");
        this.targetAddress = targetAddress;
        missingAttributes &= ~0b1000;
        return this;
    }
}
