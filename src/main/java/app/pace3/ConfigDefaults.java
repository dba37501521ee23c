/*
 * Default connection and callback settings. The callback timeout is 600000 ms, which is ten
 * minutes. Connections get 3 retries 1000 ms apart and a 60000 ms timeout. Strict CAN mode is on,
 * and both Optionals are empty. Subclasses may override any value.
 */
package app.pace3;

import java.util.Optional;

public abstract class ConfigDefaults {
    public long getCallbackTimeoutMs() {return 600000;}
    public int getConnectionRetries() {return 3;}
    public long getConnectionRetryIntervalMs() {return 1000;}
    public int getConnectionTimeoutMs() {return 60000;}

    public Optional getSecurityConfig() {return Optional.empty();}
    public boolean isStrictCanMode() {return true;}
    public Optional getCardConnectionVerifier() {return Optional.empty();}

}
