/*
 * Immutable command value holding five attributes, created through a staged builder. builder()
 * returns ExtendedLengthStep, and each setter yields the next step interface (length mode, case,
 * CLA, bytes, response handler), ending at BuildStep. The concrete Builder also records each
 * attribute in a bitmask and throws IllegalStateException when one is set twice or build() runs
 * with any unset. Because the builder rejects nulls for the object fields, equals, hashCode and
 * toString can dereference them without checks.
 */
package card.apdu;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class SimpleCommandApdu implements CommandApdu {

    private final boolean extendedLength;
    private final TransferState apduCase;
    private final SecureMessagingMode cla;
    /**
     * Held by reference; with a DataField, content is copied on access, but other EncodedDate
     * types may differ.
     */
    private final EncodedDate bytes;
    private final ResponseProcessor responseHandler;

    private SimpleCommandApdu(
            boolean extendedLength,
            TransferState apduCase,
            SecureMessagingMode cla,
            EncodedDate bytes,
            ResponseProcessor responseHandler) {
        this.extendedLength = extendedLength;
        this.apduCase = apduCase;
        this.cla = cla;
        this.bytes = bytes;
        this.responseHandler = responseHandler;
    }

    public static ExtendedLengthStep builder() {
        return new Builder();
    }

    private boolean sameFields(SimpleCommandApdu newValue) {
        // Field-wise equality delegates to each attribute's equals. Bytes compare by content for
        // DataField, while a response handler that does not override equals, such as a lambda,
        // compares by identity.
        return this.extendedLength == newValue.extendedLength
                && this.apduCase.equals(newValue.apduCase)
                && this.cla.equals(newValue.cla)
                && this.bytes.equals(newValue.bytes)
                && this.responseHandler.equals(newValue.responseHandler);
    }

    @Override
    public EncodedDate getBytes() {
        return bytes;
    }

    @Override
    public ResponseProcessor getResponseHandler() {
        return responseHandler;
    }

    @Override
    public TransferState getCase() {
        return apduCase;
    }

    @Override
    public boolean isExtendedLength() {
        return extendedLength;
    }

    @Override
    public SecureMessagingMode getCla() {
        return cla;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof SimpleCommandApdu) {
            return sameFields((SimpleCommandApdu) obj);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 5381;
        // Same djb2-style mix as the response class. Example: 5381 + (5381 << 5) +
        // Boolean.hashCode(true) = 5381 + 172192 + 1231 = 178804, and false adds 1237 instead.
        h += (h << 0x5) + Boolean.hashCode(extendedLength);
        h += (h << 0x5) + apduCase.hashCode();
        h += (h << 0x5) + cla.hashCode();
        h += (h << 0x5) + bytes.hashCode();
        // Hashes the same five fields that sameFields compares, which keeps hashCode consistent
        // with equals.
        h += (h << 0x5) + responseHandler.hashCode();
        return h;
    }

    @Override
    public String toString() {
        // Embeds each attribute's own toString; a DataField prints as "ByteArray{bytes=[...]}".
        return "CommandAPDU"
                + "{isExtendedLength=" + extendedLength
                + ", case=" + apduCase
                + ", cLA=" + cla
                + ", bytes=" + bytes
                + ", responseHandler=" + responseHandler
                + "}";
    }

    /**
     * As with the response class, each step interface exposes one setter and returns the next,
     * fixing the order at compile time.
     */
    public interface BuildStep {
        SimpleCommandApdu build();
    }

    public interface ResponseHandlerStep {
        BuildStep responseHandler(ResponseProcessor value);
    }

    public interface BytesStep {
        ResponseHandlerStep bytes(EncodedDate value);
    }

    public interface ClaStep {
        BytesStep cla(SecureMessagingMode value);
    }

    public interface CaseStep {
        ClaStep apduCase(TransferState value);
    }

    public interface ExtendedLengthStep {
        CaseStep extendedLength(boolean value);
    }

    public static final class Builder implements ExtendedLengthStep, CaseStep, ClaStep,
            BytesStep, ResponseHandlerStep, BuildStep {

        private boolean extendedLength;
        private TransferState apduCase;
        private SecureMessagingMode cla;
        private EncodedDate bytes;
        private ResponseProcessor responseHandler;
        /**
         * 0x1f is five set bits, one per attribute: 0x1 length mode, 0x2 case, 0x4 CLA, 0x8 bytes,
         * 0x10 response handler. Each setter clears its bit.
         */
        private long missingMask = 0x1f;

        private Builder() {
        }

        private boolean isBytesSet() {
            return (missingMask & 0x8) == 0;
        }

        private boolean isClaSet() {
            return (missingMask & 0x4) == 0;
        }

        private boolean isCaseSet() {
            return (missingMask & 0x2) == 0;
        }

        /**
         * Only reachable through the concrete Builder, whose covariant setters allow calls in any
         * order or twice.
         */
        private static void checkNotSet(boolean condition, String name) {
            if (condition) {
                throw new IllegalStateException(
                        "Builder of CommandAPDU is strict, attribute is already set: " + name
                );
            }
        }

        private void checkAllSet() {
            // Example: after the length mode, case and CLA are set, the mask is 0x1f & ~0x7 =
            // 0x18, so build() throws, listing "bytes" and "responseHandler".
            if (missingMask == 0) return;
            throw new IllegalStateException(missingAttributesMessage());
        }

        private String missingAttributesMessage() {
            List<String> list = new ArrayList<>();
            // The names are listed in bit order, from 0x1 up to 0x10.
            if (!isExtendedLengthSet()) list.add("isExtendedLength");
            if (!isCaseSet()) list.add("case");
            if (!isClaSet()) list.add("cLA");
            if (!isBytesSet()) list.add("bytes");
            if (!isResponseHandlerSet()) list.add("responseHandler");
            return "Cannot build CommandAPDU, some of required attributes are not set " + list;
        }

        private boolean isExtendedLengthSet() {
            return (missingMask & 0x1) == 0;
        }

        private boolean isResponseHandlerSet() {
            return (missingMask & 0x10) == 0;
        }

        @Override
        public SimpleCommandApdu build() {
            checkAllSet();
            return new SimpleCommandApdu(
                    this.extendedLength,
                    this.apduCase,
                    this.cla,
                    this.bytes,
                    this.responseHandler
            );
        }

        @Override
        public final Builder bytes(EncodedDate value) {
            // The duplicate check comes before the null check, so a repeated call reports
            // IllegalStateException even when given null.
            checkNotSet(isBytesSet(), "bytes");
            Objects.requireNonNull(value, "bytes");
            this.bytes = value;
            this.missingMask &= ~0x8;
            return this;
        }

        @Override
        public final Builder cla(SecureMessagingMode value) {
            checkNotSet(isClaSet(), "cLA");
            Objects.requireNonNull(value, "cLA");
            this.cla = value;
            this.missingMask &= ~0x4;
            return this;
        }

        @Override
        public final Builder apduCase(TransferState value) {
            checkNotSet(isCaseSet(), "case");
            Objects.requireNonNull(value, "getCase");
            this.apduCase = value;
            this.missingMask &= ~0x2;
            return this;
        }

        @Override
        public final Builder extendedLength(boolean value) {
            // A primitive boolean cannot be null, so only the duplicate check applies; false is a
            // valid value, which is why the mask rather than the field records whether it was set.
            checkNotSet(isExtendedLengthSet(), "isExtendedLength");
            this.extendedLength = value;
            this.missingMask &= ~0x1;
            return this;
        }

        @Override
        public final Builder responseHandler(ResponseProcessor value) {
            checkNotSet(isResponseHandlerSet(), "responseHandler");
            Objects.requireNonNull(value, "responseHandler");
            this.responseHandler = value;
            this.missingMask &= ~0x10;
            return this;
        }
    }
}
