/*
 * Builds ConfigDefaults instances whose values come either from the builder or from
 * ConfigDefaults' own defaults. The builder records which scalar values were supplied as bits in
 * initFlags. It treats the two Optional fields as supplied when they are non-null. build hands the
 * whole builder to ImmutableConfig. That constructor first copies the supplied values into a
 * temporary AttributeInitializer. It then reads every attribute back through the initializer,
 * which fills any gaps lazily from the superclass defaults and detects initialization cycles.
 * Finally it stores the results in final fields and drops the initializer, after which the
 * getters, equals, hashCode and toString read only those fields.
 */
package app.pace3;

import java.util.Optional;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class PaceConfigBuilder {

    /**
     * Bit mask of supplied scalar values: 1 callback timeout, 2 retries, 4 retry interval, 8
     * connection timeout, 16 strict CAN mode. Unlike ChangePinContext's builder, a set bit here
     * means "supplied".
     */
    private long initFlags;

    private long callbackTimeoutMs;
    private int connectionRetries;
    private long connectionRetryIntervalMs;
    private int connectionTimeoutMs;
    /**
     * Null means "not supplied". A supplied value is always a non-null Optional, possibly empty,
     * because setCardConnectionVerifier rejects null.
     */
    private Optional cardConnectionVerifier;
    private boolean strictCanMode;
    private Optional securityConfig;

    public PaceConfigBuilder() {
    }

    private boolean isCallbackTimeoutSet() {
        return (initFlags & 1) != 0;
    }

    private boolean isConnectionRetriesSet() {
        return (initFlags & 2) != 0;
    }

    private boolean isRetryIntervalSet() {
        return (initFlags & 4) != 0;
    }

    private boolean isConnectionTimeoutSet() {
        return (initFlags & 8) != 0;
    }

    private boolean isStrictCanModeSet() {
        return (initFlags & 16) != 0;
    }

    /**
     * Each call creates a new config from the builder's current state. The builder is not reset,
     * so it can be changed and reused.
     */
    public ConfigDefaults build() {
        return new PaceConfigBuilder.ImmutableConfig(this);
    }

    /**
     * Replacing an earlier value is allowed. Passing Optional.empty() counts as supplied and
     * overrides any default.
     */
    public final PaceConfigBuilder setCardConnectionVerifier(Optional cardConnectionVerifier) {
        this.cardConnectionVerifier = Objects.requireNonNull(cardConnectionVerifier, "cardConnectionVerifier");
        return this;
    }

    /**
     * Static accessors that the ImmutableConfig constructor uses to read the builder's values and
     * flags.
     */
    private static long getCallbackTimeoutMs(PaceConfigBuilder builder) {
        return builder.callbackTimeoutMs;
    }

    private static Optional getCardConnectionVerifier(PaceConfigBuilder builder) {
        return builder.cardConnectionVerifier;
    }

    private static int getConnectionRetries(PaceConfigBuilder builder) {
        return builder.connectionRetries;
    }

    private static long getConnectionRetryIntervalMs(PaceConfigBuilder builder) {
        return builder.connectionRetryIntervalMs;
    }

    private static int getConnectionTimeoutMs(PaceConfigBuilder builder) {
        return builder.connectionTimeoutMs;
    }

    private static boolean hasCallbackTimeoutSet(PaceConfigBuilder builder) {
        return builder.isCallbackTimeoutSet();
    }

    private static boolean hasConnectionRetriesSet(PaceConfigBuilder builder) {
        return builder.isConnectionRetriesSet();
    }

    private static boolean hasConnectionTimeoutSet(PaceConfigBuilder builder) {
        return builder.isConnectionTimeoutSet();
    }

    private static boolean hasRetryIntervalSet(PaceConfigBuilder builder) {
        return builder.isRetryIntervalSet();
    }

    private static boolean hasStrictCanModeSet(PaceConfigBuilder builder) {
        return builder.isStrictCanModeSet();
    }

    private static boolean isStrictCanMode(PaceConfigBuilder builder) {
        return builder.strictCanMode;
    }

    private static Optional getSecurityConfig(PaceConfigBuilder builder) {
        return builder.securityConfig;
    }

    /**
     * ConfigDefaults subclass whose values are fixed when it is constructed. Equality compares the
     * values, not the identity of the builder.
     */
    private static final class ImmutableConfig extends ConfigDefaults {
        /**
         * Exists only during construction. While it is set, every getter goes through it, so
         * defaults are resolved lazily and cycles are caught. Clearing it at the end of the
         * constructor switches the getters to the final fields.
         */
        private transient volatile PaceConfigBuilder.ImmutableConfig.AttributeInitializer initializer = new PaceConfigBuilder.ImmutableConfig.AttributeInitializer();
        private final long callbackTimeoutMs;
        private final int connectionRetries;
        private final long connectionRetryIntervalMs;
        private final int connectionTimeoutMs;
        private final Optional cardConnectionVerifier;
        private final boolean strictCanMode;
        private final Optional securityConfig;

        /**
         * Supplied values are pushed into the initializer first, so the default lookup below is
         * skipped for them.
         */
        private ImmutableConfig(PaceConfigBuilder builder) {
            if (PaceConfigBuilder.hasCallbackTimeoutSet(builder)) {
                this.initializer.setCallbackTimeoutMs(PaceConfigBuilder.getCallbackTimeoutMs(builder));
            }

            if (PaceConfigBuilder.hasConnectionRetriesSet(builder)) {
                this.initializer.setConnectionRetries(PaceConfigBuilder.getConnectionRetries(builder));
            }

            if (PaceConfigBuilder.hasRetryIntervalSet(builder)) {
                this.initializer.setConnectionRetryInterval(PaceConfigBuilder.getConnectionRetryIntervalMs(builder));
            }

            if (PaceConfigBuilder.hasConnectionTimeoutSet(builder)) {
                this.initializer.setConnectionTimeout(PaceConfigBuilder.getConnectionTimeoutMs(builder));
            }

            // A non-null Optional counts as supplied, even when it is empty.
            if (PaceConfigBuilder.getCardConnectionVerifier(builder) != null) {
                this.initializer.setCardConnectionVerifier(PaceConfigBuilder.getCardConnectionVerifier(builder));
            }

            if (PaceConfigBuilder.hasStrictCanModeSet(builder)) {
                this.initializer.setStrictCanMode(PaceConfigBuilder.isStrictCanMode(builder));
            }

            if (PaceConfigBuilder.getSecurityConfig(builder) != null) {
                this.initializer.setSecurityConfig(PaceConfigBuilder.getSecurityConfig(builder));
            }

            // Each read resolves missing attributes from the ConfigDefaults defaults. With nothing
            // supplied, callbackTimeoutMs becomes 600000 and connectionRetries becomes 3.
            this.callbackTimeoutMs = this.initializer.getCallbackTimeoutMs();
            this.connectionRetries = this.initializer.getConnectionRetries();
            this.connectionRetryIntervalMs = this.initializer.getConnectionRetryInterval();
            this.connectionTimeoutMs = this.initializer.getConnectionTimeout();
            this.cardConnectionVerifier = this.initializer.getCardConnectionVerifier();
            this.strictCanMode = this.initializer.isStrictCanMode();
            this.securityConfig = this.initializer.getSecurityConfig();
            // From here on the getters return the final fields, and the initializer can be
            // garbage-collected.
            this.initializer = null;
        }

        private boolean isEqualTo(PaceConfigBuilder.ImmutableConfig other) {
            // Both Optional fields are non-null here: the builder's setter and the default path
            // both reject null.
            return this.callbackTimeoutMs == other.callbackTimeoutMs && this.connectionRetries == other.connectionRetries && this.connectionRetryIntervalMs == other.connectionRetryIntervalMs && this.connectionTimeoutMs == other.connectionTimeoutMs && this.cardConnectionVerifier.equals(other.cardConnectionVerifier) && this.strictCanMode == other.strictCanMode && this.securityConfig.equals(other.securityConfig);
        }

        /**
         * Each getter reads the initializer once into a local. This gives one consistent choice
         * between the initializer and the final field, even if the field is cleared concurrently.
         */
        public long getCallbackTimeoutMs() {
            PaceConfigBuilder.ImmutableConfig.AttributeInitializer initializer = this.initializer;
            return initializer != null ? initializer.getCallbackTimeoutMs() : this.callbackTimeoutMs;
        }

        @Override public Optional getCardConnectionVerifier() {
            PaceConfigBuilder.ImmutableConfig.AttributeInitializer initializer = this.initializer;
            return initializer != null ? initializer.getCardConnectionVerifier() : this.cardConnectionVerifier;
        }

        public int getConnectionRetries() {
            PaceConfigBuilder.ImmutableConfig.AttributeInitializer initializer = this.initializer;
            return initializer != null ? initializer.getConnectionRetries() : this.connectionRetries;
        }

        @Override public long getConnectionRetryIntervalMs() {
            PaceConfigBuilder.ImmutableConfig.AttributeInitializer initializer = this.initializer;
            return initializer != null ? initializer.getConnectionRetryInterval() : this.connectionRetryIntervalMs;
        }

        public int getConnectionTimeoutMs() {
            PaceConfigBuilder.ImmutableConfig.AttributeInitializer initializer = this.initializer;
            return initializer != null ? initializer.getConnectionTimeout() : this.connectionTimeoutMs;
        }

        @Override public Optional getSecurityConfig() {
            PaceConfigBuilder.ImmutableConfig.AttributeInitializer initializer = this.initializer;
            return initializer != null ? initializer.getSecurityConfig() : this.securityConfig;
        }

        @Override public boolean isStrictCanMode() {
            PaceConfigBuilder.ImmutableConfig.AttributeInitializer initializer = this.initializer;
            return initializer != null ? initializer.isStrictCanMode() : this.strictCanMode;
        }

        /**
         * Configs built from the same values are equal, whether each value was supplied or came
         * from a default.
         */
        @Override public boolean equals(Object another) {
            return this == another || another instanceof PaceConfigBuilder.ImmutableConfig && this.isEqualTo((PaceConfigBuilder.ImmutableConfig) another);
        }

        /**
         * Same h = h * 33 + x scheme as ChangePinContext. With defaults, the first step gives 5381
         * * 33 + Long.hashCode(600000) = 177573 + 600000 = 777573. The second gives 777573 * 33 +
         * 3 = 25659912.
         */
        public int hashCode() {
            int h = 5381;
            h += (h << 5) + Long.hashCode(this.callbackTimeoutMs);
            h += (h << 5) + this.connectionRetries;
            h += (h << 5) + Long.hashCode(this.connectionRetryIntervalMs);
            h += (h << 5) + this.connectionTimeoutMs;
            h += (h << 5) + this.cardConnectionVerifier.hashCode();
            h += (h << 5) + Boolean.hashCode(this.strictCanMode);
            h += (h << 5) + this.securityConfig.hashCode();
            return h;
        }

        /**
         * Reads the final fields directly. It is only meaningful once the constructor has
         * finished.
         */
        public String toString() {
            long timeout = this.callbackTimeoutMs;
            int retries = this.connectionRetries;
            long retryInterval = this.connectionRetryIntervalMs;
            int connectionTimeout = this.connectionTimeoutMs;
            Optional verifier = this.cardConnectionVerifier;
            boolean strictCan = this.strictCanMode;
            Optional security = this.securityConfig;
            return (new StringBuilder(204)).append("Config{").append("callbackTimeoutMs=").
                    append(timeout).append(", ").
                    append("connectionRetries=").
                    append(retries).append(", ").
                    append("connectionRetryIntervalMs=").
                    append(retryInterval).append(", ").
                    append("connectionTimeoutMS=").
                    append(connectionTimeout).append(", ").append("cardConnectionVerifier=").
                    append(verifier).append(", ").append("isStrictCANMode=").append(strictCan).
                    append(", ").append("securityConfig=").
                    append(security).append("}").toString();
        }

        // Resolves each attribute lazily; state -1 marks an initialization in progress to detect cycles.
        private final class AttributeInitializer {
            /**
             * Each attribute has a state byte: 0 means not resolved, -1 means resolving now, and 1
             * means holds a value. Supplied values jump straight to 1.
             */
            private byte callbackTimeoutMsState = 0;
            private long callbackTimeoutMs;
            private byte cardConnectionVerifierState = 0;
            private Optional cardConnectionVerifier;
            private byte connectionRetriesState = 0;
            private int connectionRetries;
            private byte connectionRetryIntervalMsState = 0;
            private long connectionRetryIntervalMs;
            private byte connectionTimeoutMSState = 0;
            private int connectionTimeoutMS;
            private byte isStrictCANModeState = 0;
            private boolean isStrictCANMode;
            private byte securityConfigState = 0;
            private Optional securityConfig;

            /**
             * Lists every attribute whose state is -1, so the exception names all the attributes
             * taking part in the cycle.
             */
            private String formatInitCycleMessage() {
                List<String> attributes = new ArrayList();
                if (this.callbackTimeoutMsState == -1) {
                    attributes.add("callbackTimeoutMs");
                }

                if (this.connectionRetriesState == -1) {
                    attributes.add("connectionRetries");
                }

                if (this.connectionRetryIntervalMsState == -1) {
                    attributes.add("connectionRetryIntervalMs");
                }

                if (this.connectionTimeoutMSState == -1) {
                    attributes.add("connectionTimeoutMS");
                }

                if (this.cardConnectionVerifierState == -1) {
                    attributes.add("cardConnectionVerifier");
                }

                if (this.isStrictCANModeState == -1) {
                    attributes.add("isStrictCANMode");
                }

                if (this.securityConfigState == -1) {
                    attributes.add("securityConfig");
                }

                return (new StringBuilder(64)).append("Cannot build Config, attribute initializers form cycle ").append(attributes).toString();
            }

            /**
             * Setters store a supplied value and mark it resolved, so the matching getter never
             * consults the defaults.
             */
            private void setCallbackTimeoutMs(long callbackTimeoutMs) {
                this.callbackTimeoutMs = callbackTimeoutMs;
                this.callbackTimeoutMsState = 1;
            }

            private void setCardConnectionVerifier(Optional cardConnectionVerifier) {
                this.cardConnectionVerifier = cardConnectionVerifier;
                this.cardConnectionVerifierState = 1;
            }

            private void setConnectionRetries(int connectionRetries) {
                this.connectionRetries = connectionRetries;
                this.connectionRetriesState = 1;
            }

            private void setConnectionRetryInterval(long connectionRetryIntervalMs) {
                this.connectionRetryIntervalMs = connectionRetryIntervalMs;
                this.connectionRetryIntervalMsState = 1;
            }

            private void setConnectionTimeout(int connectionTimeoutMs) {
                this.connectionTimeoutMS = connectionTimeoutMs;
                this.connectionTimeoutMSState = 1;
            }

            /**
             * If a default method calls another getter, dispatch reaches ImmutableConfig's
             * override, which comes back into the initializer while it is still set. A second
             * visit to an attribute that is still at -1 is therefore a cycle and throws
             * IllegalStateException instead of recursing forever.
             */
            long getCallbackTimeoutMs() {
                if (this.callbackTimeoutMsState == -1) {
                    throw new IllegalStateException(this.formatInitCycleMessage());
                } else {
                    if (this.callbackTimeoutMsState == 0) {
                        this.callbackTimeoutMsState = -1;
                        // ImmutableConfig.super calls the ConfigDefaults implementation directly,
                        // skipping ImmutableConfig's own override, which would loop back into this
                        // initializer.
                        this.callbackTimeoutMs = ImmutableConfig.super.getCallbackTimeoutMs();
                        // The state is set to 1 only after the default returns. If the default
                        // throws, the state stays at -1, and any later read reports a cycle.
                        this.callbackTimeoutMsState = 1;
                    }

                    return this.callbackTimeoutMs;
                }
            }

            Optional getCardConnectionVerifier() {
                if (this.cardConnectionVerifierState == -1) {
                    throw new IllegalStateException(this.formatInitCycleMessage());
                } else {
                    if (this.cardConnectionVerifierState == 0) {
                        this.cardConnectionVerifierState = -1;
                        // A null from an overriding default is turned into a NullPointerException,
                        // keeping the invariant that the stored Optional is never null.
                        this.cardConnectionVerifier = Objects.requireNonNull(ImmutableConfig.super.getCardConnectionVerifier(), "cardConnectionVerifier");
                        this.cardConnectionVerifierState = 1;
                    }

                    return this.cardConnectionVerifier;
                }
            }

            int getConnectionRetries() {
                if (this.connectionRetriesState == -1) {
                    throw new IllegalStateException(this.formatInitCycleMessage());
                } else {
                    if (this.connectionRetriesState == 0) {
                        this.connectionRetriesState = -1;
                        this.connectionRetries = ImmutableConfig.super.getConnectionRetries();
                        this.connectionRetriesState = 1;
                    }

                    return this.connectionRetries;
                }
            }

            long getConnectionRetryInterval() {
                if (this.connectionRetryIntervalMsState == -1) {
                    throw new IllegalStateException(this.formatInitCycleMessage());
                } else {
                    if (this.connectionRetryIntervalMsState == 0) {
                        this.connectionRetryIntervalMsState = -1;
                        this.connectionRetryIntervalMs = ImmutableConfig.super.getConnectionRetryIntervalMs();
                        this.connectionRetryIntervalMsState = 1;
                    }

                    return this.connectionRetryIntervalMs;
                }
            }

            int getConnectionTimeout() {
                if (this.connectionTimeoutMSState == -1) {
                    throw new IllegalStateException(this.formatInitCycleMessage());
                } else {
                    if (this.connectionTimeoutMSState == 0) {
                        this.connectionTimeoutMSState = -1;
                        this.connectionTimeoutMS = ImmutableConfig.super.getConnectionTimeoutMs();
                        this.connectionTimeoutMSState = 1;
                    }

                    return this.connectionTimeoutMS;
                }
            }

            Optional getSecurityConfig() {
                if (this.securityConfigState == -1) {
                    throw new IllegalStateException(this.formatInitCycleMessage());
                } else {
                    if (this.securityConfigState == 0) {
                        this.securityConfigState = -1;
                        // Same null guard as cardConnectionVerifier. equals and hashCode depend on
                        // both Optional fields being non-null.
                        this.securityConfig = Objects.requireNonNull(ImmutableConfig.super.getSecurityConfig(), "securityConfig");
                        this.securityConfigState = 1;
                    }

                    return this.securityConfig;
                }
            }

            private void setSecurityConfig(Optional securityConfig) {
                this.securityConfig = securityConfig;
                this.securityConfigState = 1;
            }

            private void setStrictCanMode(boolean strictCanMode) {
                this.isStrictCANMode = strictCanMode;
                this.isStrictCANModeState = 1;
            }

            boolean isStrictCanMode() {
                if (this.isStrictCANModeState == -1) {
                    throw new IllegalStateException(this.formatInitCycleMessage());
                } else {
                    if (this.isStrictCANModeState == 0) {
                        this.isStrictCANModeState = -1;
                        // Falls back to the ConfigDefaults value, which is true.
                        this.isStrictCANMode = ImmutableConfig.super.isStrictCanMode();
                        this.isStrictCANModeState = 1;
                    }

                    return this.isStrictCANMode;
                }
            }
        }
    }
}
