/*
 * Immutable pair of session keys, one for MAC and one for encryption, built through KeysBuilder,
 * which refuses to build until both keys have been supplied. Equality and hash code are derived
 * from the two KeyParameter values.
 */
package app.securechannel;

import org.bouncycastle.crypto.params.KeyParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class SecureMessagingKeys implements SessionKeys {
    private final KeyParameter kMac;
    private final KeyParameter kEnc;

    private SecureMessagingKeys(KeyParameter kMac, KeyParameter kEnc) {
        this.kMac = kMac;
        this.kEnc = kEnc;
    }

    public static KeysBuilder newBuilder() {
        return new SecureMessagingKeys.KeysBuilder();
    }

    private boolean sameKeys(SecureMessagingKeys another) {
        return kMac.equals(another.kMac) && kEnc.equals(another.kEnc);
    }

    /**
     * @return Session Key for Integrity Protection
     */
    @Override
    public KeyParameter getKMac() {
        return this.kMac;
    }

    /**
     * @return Session Key for Enciphering
     */
    @Override
    public KeyParameter getKEnc() {
        return this.kEnc;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SecureMessagingKeys)) {
            return false;
        }

        return sameKeys((SecureMessagingKeys) obj);
    }

    @Override
    public int hashCode() {
        // Equivalent to 33 × (177573 + hash of kMac) + hash of kEnc, with int overflow wrapping.
        int result = 177573 + kMac.hashCode();
        return result + ((result << 5) + kEnc.hashCode());
    }

    @Override
    public String toString() {
        return "SMKeys{kMAC=" + kMac + ", kENC=" + kEnc + '}';
    }

    /**
     * Starts with both bits set in missingFlags. Each with-method stores a key and clears bit 0x1
     * for kMAC or 0x2 for kENC; a repeated call just replaces the key.
     */
    public final static class KeysBuilder {
        private KeyParameter kMac;
        private KeyParameter kEnc;

        private long missingFlags = 0x3; // Bitset representing required inputs that were not set yet


        private KeysBuilder() {
        }

        private String missingAttributesMessage() {
            List<String> missingNames = new ArrayList<>();

            if ((missingFlags & 0x1) != 0) {
                missingNames.add("kMAC");
            }
            if ((missingFlags & 0x2) != 0) {
                missingNames.add("kENC");
            }

            return "Cannot build SMKeys, some of required attributes are not set " + missingNames;

        }

        /**
         * Fails with IllegalStateException naming the unset keys; e.g. after only withKMac the
         * flags are 0x3 & ~0x1 = 0x2, so the message lists kENC.
         */
        public SecureMessagingKeys build() {
            if (missingFlags != 0) {
                throw new IllegalStateException(missingAttributesMessage());
            }

            return new SecureMessagingKeys(kMac, kEnc);
        }

        /**
         * Null is rejected with NullPointerException before the flag changes.
         */
        public KeysBuilder withKEnc(KeyParameter kENC) {
            this.kEnc = Objects.requireNonNull(kENC, "kENC");
            missingFlags &= ~0x2;
            return this;
        }

        public KeysBuilder withKMac(KeyParameter kMAC) {
            this.kMac = Objects.requireNonNull(kMAC, "kMAC");
            missingFlags &= ~0x1;
            return this;
        }
    }
}
