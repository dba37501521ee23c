/*
 * Sends HTTP requests over an already-open socket taken from a SocketHolder, using Apache
 * HttpCore's blocking client connection. The constructor binds the connection, stores the target
 * host in a context and builds an interceptor chain that adds User-Agent, content, Host and
 * connection-control headers. Each execute call runs that chain before sending, sends the request
 * and reads the response, runs the chain on the response, then buffers the response body. Every
 * call reuses the same connection and context.
 */
package http;

import java.io.IOException;

import eid.client.SocketHolder;

import org.apache.http.impl.DefaultBHttpClientConnection;

import org.apache.http.entity.BufferedHttpEntity;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;

import org.apache.http.protocol.HttpCoreContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpRequestExecutor;
import org.apache.http.protocol.RequestConnControl;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestTargetHost;
import org.apache.http.protocol.RequestUserAgent;

public class HttpClient {

    private final DefaultBHttpClientConnection buffer;
    private final HttpCoreContext pipeline;
    private final HttpProcessor httpClient;
    private final HttpRequestExecutor responseSender;

    public HttpClient(final SocketHolder socketHolder) throws IOException {
        // 8192 is the buffer size in bytes for the connection's input and output buffers.
        this.buffer = new DefaultBHttpClientConnection(8192);
        this.buffer.bind(socketHolder.getSocket());
        this.pipeline = HttpCoreContext.create();
        // RequestTargetHost reads this host from the context to write the Host header.
        this.pipeline.setTargetHost(new HttpHost(socketHolder.getAddress(), socketHolder.getPort()));
        this.httpClient = HttpProcessorBuilder.create()
                .add(new RequestUserAgent("Example eID-Core/2.3.0"))
                .add(new RequestContent())
                .add(new RequestTargetHost())
                .add(new RequestConnControl())
                .build();
        this.responseSender = new HttpRequestExecutor();
    }

    /**
     * Whether the request uses the CONNECT method.
     *
     * @param request the request to check
     */
    private boolean isConnect(final HttpRequest request) {
        return request.getRequestLine().getMethod().equalsIgnoreCase(HttpMethod.CONNECT.name());
    }

    public HttpResponse execute(RequestProvider requestProvider) throws IOException, HttpException {
        try {
            HttpRequest request = requestProvider.getRequest();
            // Runs the constructor's interceptors, which add their headers before the request goes
            // out.
            responseSender.preProcess(request, httpClient, pipeline);
            HttpResponse response = responseSender.execute(request, buffer, pipeline);
            responseSender.postProcess(response, httpClient, pipeline);
            // responses to CONNECT keep their entity as received
            if (!isConnect(request) && response.getEntity() != null) {
                // A non-repeatable body is read fully into memory, so callers can read it again
                // after the connection moves on.
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            return response;
        } catch (ParseException | IOException e) {
            throw new IOException("failed http request", e);
        }
    }
}
