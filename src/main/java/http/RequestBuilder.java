/*
 * Collects a method, path, headers and body, then build checks them and passes an unmodifiable
 * copy of the headers to RequestFactory. flags starts at 7, with bit 0 for method, bit 1 for path
 * and bit 2 for body; each setter clears its bit. build throws IllegalStateException naming every
 * attribute whose bit is still set. Headers are optional and kept in insertion order. Unlike
 * HttpRequest.Builder, setters may be called again, and the last value wins.
 */
package http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public final class RequestBuilder {
    private HttpMethod method;
    private String path;
    /**
     * Insertion order here becomes header order on the built request.
     */
    private Map headers;
    /**
     * Required, but Optional.empty() still counts as set and yields a request with no entity.
     */
    private Optional body;
    private long flags;

    public RequestBuilder() {
        // 7 is 0b111: method, path and body all start missing.
        this.flags = 7L;
        this.headers = new LinkedHashMap();
    }

    /**
     * Returns the shared empty map for size 0, a singleton for size 1, and otherwise an
     * unmodifiable ordered copy. skipNullKeys drops entries with a null key or value;
     * allowShortcuts throws NullPointerException on them instead. build passes false for both, so
     * entries are copied unchecked.
     */
    private static Map immutableHeaders(boolean allowShortcuts, boolean skipNullKeys, Map map) {
        switch (map.size()) {
            case 0:
                return Collections.EMPTY_MAP;
            case 1: {
                Map.Entry entry = (Map.Entry) map.entrySet().iterator().next();
                Object key = entry.getKey();
                Object value = entry.getValue();
                // In the one-entry case the null check runs before skipNullKeys, so with both
                // flags true a null entry throws here.
                if (allowShortcuts) {
                    Objects.requireNonNull(key, "key");
                    Objects.requireNonNull(value, "value");
                }

                return skipNullKeys && (key == null || value == null) ? Collections.EMPTY_MAP : Collections.singletonMap(key, value);
            }
            default:
                Map copy = new LinkedHashMap(map.size());
                // With neither flag set, the map is bulk-copied without checking its entries.
                if (!skipNullKeys && !allowShortcuts) {
                    copy.putAll(map);
                } else {
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        Object key = entry.getKey();
                        Object value = entry.getValue();
                        if (skipNullKeys) {
                            if (key == null || value == null) {
                                continue;
                            }
                        } else if (allowShortcuts) {
                            Objects.requireNonNull(key, "key");
                            Objects.requireNonNull(value, "value");
                        }

                        copy.put(key, value);
                    }
                }

                return Collections.unmodifiableMap(copy);
        }
    }

    private boolean isMethodSet() {
        return (this.flags & 1L) == 0L;
    }

    private boolean isPathSet() {
        return (this.flags & 2L) == 0L;
    }

    private boolean isBodySet() {
        return (this.flags & 4L) == 0L;
    }

    private String missingAttributesMessage() {
        List<String> attributes = new ArrayList();
        if (!isMethodSet()) {
            attributes.add("method");
        }

        if (!isPathSet()) {
            attributes.add("path");
        }

        if (!isBodySet()) {
            attributes.add("body");
        }

        return "Cannot build httpRequest, some of required attributes are not set " + attributes;
    }

    private void validate() {
        if (this.flags != 0L) {
            throw new IllegalStateException(missingAttributesMessage());
        }
    }

    public final RequestBuilder connect() {
        return this.setMethod(HttpMethod.CONNECT);
    }

    public final RequestBuilder get() {
        return this.setMethod(HttpMethod.GET);
    }

    public final RequestBuilder post() {
        return this.setMethod(HttpMethod.POST);
    }

    public final RequestBuilder setBody(Optional body) {
        Objects.requireNonNull(body, "body");
        this.body = body;
        // -5L is ~4L, so this clears the body bit; for example, 7 becomes 3.
        this.flags &= -5L;
        return this;
    }

    public final RequestBuilder setPath(String path) {
        Objects.requireNonNull(path, "path");
        this.path = path;
        // -3L clears bit 1, marking the path as set.
        this.flags &= -3L;
        return this;
    }

    private final RequestBuilder setMethod(HttpMethod method) {
        this.method = method;
        // -2L clears bit 0; the public connect, get and post methods all come through here.
        this.flags &= -2L;
        return this;
    }

    public final RequestBuilder header(String field, String value) {
        // Reusing a field replaces its earlier value, so each field yields one header.
        this.headers.put(Objects.requireNonNull(field, "headers key"), Objects.requireNonNull(value, "headers value"));
        return this;
    }

    public RequestProvider build() {
        // Throws before anything is built if method, path or body is missing.
        this.validate();
        return RequestFactory.buildRequest(method, path, immutableHeaders(false, false, headers), body);
    }
}
