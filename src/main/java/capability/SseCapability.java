/*
 * Holds the one capability value an HTTP client engine can list as supported; equality is by type,
 * so every SseCapability matches INSTANCE.
 */
package capability;

import io.ktor.client.engine.HttpClientEngineCapability;

public final class SseCapability implements HttpClientEngineCapability {
    public static final SseCapability INSTANCE = new SseCapability();

    /**
     * Private, so INSTANCE is the only instance made in normal use.
     */
    private SseCapability() {
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SseCapability)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Fixed value agrees with equals, because all instances compare equal.
        return -177755299;
    }

    @Override
    public String toString() {
        return "SSECapability";
    }
}
