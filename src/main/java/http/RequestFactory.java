/*
 * Builds the Apache request behind RequestBuilder.build. Every method gets an entity-enclosing
 * request; a present body becomes its entity, and headers are added in map order. The result is
 * wrapped through the strict HttpRequest builder.
 */
package http;

import java.util.Map;

import java.util.Optional;

import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;

abstract class RequestFactory {
    static RequestProvider buildRequest(final HttpMethod method, final String path, final Map headers, final Optional body) {
        final BasicHttpEntityEnclosingRequest attributesBuilder = new BasicHttpEntityEnclosingRequest(method.name(), path);
        // A body element that is not an HttpEntity fails this cast with ClassCastException.
        body.ifPresent(entity -> attributesBuilder.setEntity((HttpEntity) entity));
        for (final Map.Entry<String, String> entry : ((Map<String, String>) headers).entrySet()) {
            attributesBuilder.addHeader(entry.getKey(), entry.getValue());
        }
        return HttpRequest.builder().setInternalRequest(attributesBuilder).build();
    }
}
