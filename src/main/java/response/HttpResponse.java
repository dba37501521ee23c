/*
 * Abstract HTTP response that exposes the body channel, request and response times, status,
 * headers and the originating call, and that also acts as a coroutine scope.
 */
package response;

import io.ktor.http.Headers;
import io.ktor.http.HttpMessage;
import io.ktor.http.HttpStatusCode;

import kotlinx.coroutines.CoroutineScope;

import io.ktor.util.date.GMTDate;

import io.ktor.client.call.HttpClientCall;
import io.ktor.utils.io.ByteReadChannel;

abstract public class HttpResponse implements HttpMessage, CoroutineScope {

    abstract public ByteReadChannel getContent();

    abstract public GMTDate getRequestTime();

    abstract public GMTDate getResponseTime();

    abstract public HttpStatusCode getStatus();

    abstract public Headers getHeaders();

    abstract public HttpClientCall getCall();

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("HttpResponse[");
        // The URL is read from the request returned by HttpResponseKt.getRequest rather than from
        // a field of this response.
        sb.append(HttpResponseKt.getRequest(this).getUrl());
        sb.append(", ");
        sb.append(getStatus());
        sb.append("]");
        return sb.toString();
    }

}
