/*
 * Collects the settings for an EServiceConnection and hands them to
 * TlsConnections.createConnection when build is called. Unset attributes are tracked in one bit
 * mask, and build refuses to run while any bit remains. The mode is fixed to ENABLE by the
 * constructor because its setter is private. Setters may be called again, the last value wins, and
 * values are not range-checked.
 */
package app.eid.connection;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import eid.client.ToggleMode;
import eid.client.BribeTecException;

/**
 * Builder for {@link EServiceConnection}; every attribute except the mode must be set before building.
 */
public final class EServiceConnectionBuilder {

    private ToggleMode mode;

    private int connectionTimeoutMs;

    private int connectionRetries;

    private InetSocketAddress targetAddress;

    private long connectionRetryInterval;

    /**
     * Bits: 1 timeout, 0b10 retries, 0b100 retry interval, 0b1000 target address; 15 means all
     * four are unset.
     */
    private long missingAttributes = 15;

    public EServiceConnectionBuilder() {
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
     * Example: after setting only the timeout and target address the mask is 15 & ~1 & ~0b1000 =
     * 6, so the message lists [connectionRetries, connectionRetryInterval].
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

        return "Cannot build eserviceConnection, some of required attributes are not set " + missing;
    }

    private EServiceConnectionBuilder setMode(ToggleMode mode) {
        this.mode = mode;
        return this;
    }

    private boolean isTargetAddressSet() {
        return (missingAttributes & 0b1000) == 0;
    }

    public EServiceConnection build() throws BribeTecException {
        // Throws IllegalStateException before any connection is attempted if an attribute is
        // unset.
        ensureAllSet();
        return TlsConnections.createConnection(
                connectionTimeoutMs, connectionRetries, connectionRetryInterval, mode,
                targetAddress
        );
    }

    public EServiceConnectionBuilder setConnectionRetries(int connectionRetries) {
        this.connectionRetries = connectionRetries;
        missingAttributes &= ~0b10;
        return this;
    }

    public EServiceConnectionBuilder setConnectionRetryInterval(long connectionRetryInterval) {
        this.connectionRetryInterval = connectionRetryInterval;
        missingAttributes &= ~0b100;
        return this;
    }

    public EServiceConnectionBuilder setConnectionTimeoutMs(int connectionTimeoutMs) {
        this.connectionTimeoutMs = connectionTimeoutMs;
        missingAttributes &= ~1;
        return this;
    }

    public EServiceConnectionBuilder setTargetAddress(InetSocketAddress targetAddress) {
        // The null check comes before the mask update, so a null address leaves the attribute
        // counted as missing.
        Objects.requireNonNull(targetAddress, "targetAddress");
        this.targetAddress = targetAddress;
        missingAttributes &= ~0b1000;
        return this;
    }
}
