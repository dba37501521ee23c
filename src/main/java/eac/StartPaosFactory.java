package eac;

import java.security.SecureRandom;

import org.bouncycastle.util.encoders.Hex;

import eac.response.ApiVersion;
import eac.response.StartPaosResponseBuilder;
import eac.response.UserAgent;

/**
 * Prepares the client's StartPAOS: user agent, supported eCard API version and a context handle.
 * The session identifier and slot handle are added when it is sent.
 */
public final class StartPaosFactory {

    private static final UserAgent USER_AGENT = new UserAgent("Example eID-Core", new ApiVersion(2, 3, 0));
    private static final ApiVersion API_VERSION = new ApiVersion(1, 1, 5);

    private final SecureRandom random;

    public StartPaosFactory(SecureRandom random) {
        this.random = random;
    }

    public StartPaos create() {
        byte[] handle = new byte[32];
        random.nextBytes(handle);
        return new StartPaos(new StartPaosResponseBuilder()
            .setUserAgent(USER_AGENT)
            .addSupportedApiVersion(API_VERSION)
            .setContextHandle(Hex.toHexString(handle)));
    }

    /** A StartPAOS waiting for its session identifier and slot handle. */
    public static final class StartPaos {
        private final StartPaosResponseBuilder startPaosBuilder;

        StartPaos(StartPaosResponseBuilder startPaosBuilder) {
            this.startPaosBuilder = startPaosBuilder;
        }

        public StartPaosResponseBuilder getStartPaosBuilder() {
            return startPaosBuilder;
        }
    }
}
