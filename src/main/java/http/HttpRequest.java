/*
 * Immutable wrapper that exposes an Apache request through RequestProvider. It can only be made
 * through the strict Builder. The Builder uses one bit in flags to track the required
 * internalRequest: the setter rejects null and a second call, and build throws with the missing
 * names while the bit is still set. Equality and hashing delegate to the wrapped request.
 */
package http;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class HttpRequest implements RequestProvider {
    private final org.apache.http.HttpRequest internalRequest;

    private HttpRequest(final org.apache.http.HttpRequest internalRequest) {
        this.internalRequest = internalRequest;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public org.apache.http.HttpRequest getRequest() {
        return internalRequest;
    }

    private boolean equalsInternal(final HttpRequest another) {
        return internalRequest.equals(another.internalRequest);
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        return object instanceof HttpRequest && equalsInternal((HttpRequest) object);
    }

    @Override
    public int hashCode() {
        // Adding a constant keeps this consistent with equals, which compares the wrapped
        // requests.
        return internalRequest.hashCode() + 177573;
    }

    @Override
    public String toString() {
        return "HttpRequest{internalRequest=" + internalRequest + "}";
    }

    public static final class Builder {
        private org.apache.http.HttpRequest internalRequest;
        /**
         * Bit 0 set means internalRequest is still missing; build needs every bit cleared.
         */
        private long flags;

        private Builder() {
            this.flags = 1L;
        }

        public final Builder setInternalRequest(final org.apache.http.HttpRequest internalRequest) {
            // Strict: a second call throws IllegalStateException even with the same request.
            checkNotSet(isInternalRequestSet(), "internalRequest");
            this.internalRequest = Objects.requireNonNull(internalRequest, "internalRequest");
            // -2L is ~1L, so this clears bit 0; for example, flags 1 becomes 0.
            this.flags &= -2L;
            return this;
        }

        public HttpRequest build() {
            validate();
            return new HttpRequest(internalRequest);
        }

        private static void checkNotSet(final boolean alreadySet, final String attributeName) {
            if (alreadySet) {
                throw new IllegalStateException("Builder of HttpRequest is strict, attribute is already set: " + attributeName);
            }
        }

        private boolean isInternalRequestSet() {
            return (flags & 1L) == 0L;
        }

        private String missingAttributesMessage() {
            final List<String> attributes = new ArrayList<String>();
            if (!isInternalRequestSet()) {
                attributes.add("internalRequest");
            }
            return "Cannot build HttpRequest, some of required attributes are not set " + attributes;
        }

        private void validate() {
            // Any bit left set means a required attribute was never given.
            if (flags != 0L) {
                throw new IllegalStateException(missingAttributesMessage());
            }
        }
    }
}
