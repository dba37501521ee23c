/*
 * Immutable response value created through a staged builder. builder() returns StatusWordStep,
 * statusWord() yields DataStep, and data() yields BuildStep, so the compiler enforces setting both
 * fields in that order before build(). Behind the step interfaces, Builder also tracks each field
 * in a bitmask and throws IllegalStateException on a repeated or missing attribute. Equality and
 * hashing use the status word and the content of the wrapped array.
 */
package card.apdu;

import java.util.Optional;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class ResponseApdu implements ApduResponse {

    private final short statusWord;
    private final Optional data;

    private ResponseApdu(
            short statusWord,
            Optional data) {
        this.statusWord = statusWord;
        this.data = data;
    }

    public static StatusWordStep builder() {
        return new Builder();
    }

    private boolean sameFields(ResponseApdu newValue) {
        // deepEquals compares byte arrays by content rather than identity; two empty Optionals
        // both unwrap to null and count as equal.
        return this.statusWord == newValue.statusWord
                && Objects.deepEquals(this.data.orElse(null), newValue.data.orElse(null));
    }

    @Override
    public short getStatusWord() {
        return statusWord;
    }

    @Override
    public Optional<byte[]> getData() {
        // Returns the stored Optional as is; this method makes no copy of the contained array.
        return data;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof ResponseApdu) {
            return sameFields((ResponseApdu) obj);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 5381;
        // A djb2-style mix, h = h*33 + x. Example: starting from 5381, status word 0x9000 is the
        // short -28672, so h = 5381 + 172160 - 28672 = 148869.
        h += (h << 0x5) + Short.hashCode(statusWord);
        // Wrapping in Object[] lets deepHashCode hash the array by content, matching deepEquals in
        // sameFields; empty data hashes as a null element.
        h += (h << 0x5) + Arrays.deepHashCode(new Object[] {data.orElse(null)});
        return h;
    }

    @Override
    public String toString() {
        return "ResponseAPDU"
                + "{sW=" + statusWord
                + ", data=" + data
                + "}";
    }

    /**
     * The step interfaces each return the next step, so a chain started from builder() cannot skip
     * or reorder attributes.
     */
    public interface BuildStep {
        ResponseApdu build();
    }

    public interface DataStep {
        BuildStep data(Optional value);
    }

    public interface StatusWordStep {
        DataStep statusWord(short value);
    }

    public static final class Builder implements StatusWordStep, DataStep, BuildStep {

        private short statusWord;
        private Optional data;
        /**
         * Bit 0x1 marks the status word as missing and bit 0x2 marks data; setters clear their
         * bit, and build() needs the mask at 0.
         */
        private long missingMask = 0x3;

        private Builder() {
        }

        /**
         * Guards against setting an attribute twice, which is still possible when the concrete
         * Builder, with its covariant setters, is used directly.
         */
        private static void checkNotSet(boolean condition, String name) {
            if (condition) {
                throw new IllegalStateException(
                        "Builder of ResponseAPDU is strict, attribute is already set: " + name
                );
            }
        }

        private void checkAllSet() {
            // A zero mask means both attributes have been set; otherwise the message names the
            // missing ones, e.g. "[data]" when only the status word was given.
            if (missingMask == 0) return;
            throw new IllegalStateException(missingAttributesMessage());
        }

        private boolean isDataSet() {
            return (missingMask & 0x2) == 0;
        }

        private String missingAttributesMessage() {
            List<String> list = new ArrayList<>();
            if (!isStatusWordSet()) list.add("sW");
            if (!isDataSet()) list.add("data");
            return "Cannot build ResponseAPDU, some of required attributes are not set " + list;
        }

        private boolean isStatusWordSet() {
            return (missingMask & 0x1) == 0;
        }

        @Override
        public ResponseApdu build() {
            checkAllSet();
            return new ResponseApdu(
                    this.statusWord,
                    this.data
            );
        }

        @Override
        public final Builder data(Optional value) {
            // The duplicate check runs before the null check, so a second call fails with
            // IllegalStateException even when passed null.
            checkNotSet(isDataSet(), "data");
            // A null Optional is rejected; absent data must be given as Optional.empty().
            Objects.requireNonNull(value, "data");
            this.data = value;
            this.missingMask &= ~0x2;
            return this;
        }

        @Override
        public final Builder statusWord(short value) {
            // No null check is needed because the status word is a primitive short.
            checkNotSet(isStatusWordSet(), "sW");
            this.statusWord = value;
            this.missingMask &= ~0x1;
            return this;
        }
    }
}
