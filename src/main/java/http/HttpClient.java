package http;

import java.io.IOException;

import eid.client.SocketHolder;

import connection.ClientConnection;

import entity.WrappedEntity;

import app.http2.HttpHost;
import message.HttpRequest;
import app.http2.HttpResponse;
import app.http2.ParseRuntimeException;
import app.http2.ProtocolException;

import protocol.ConnectionInterceptor;
import protocol.ContentInterceptor;
import protocol.ProcessorBuilder;
import protocol.RequestContext;
import protocol.RequestExecutor;
import protocol.RequestProcessor;
import protocol.TargetHostInterceptor;
import protocol.UserAgentInterceptor;

public class HttpClient {

    private final ClientConnection buffer;
    private final RequestContext pipeline;
    private final RequestProcessor httpClient;
    private final RequestExecutor responseSender;

    public HttpClient(final SocketHolder socketHolder) {
        // One 8192-byte connection buffer, bound once to the holder's socket and reused by every
        // request.
        this.buffer = new ClientConnection(8192);
        this.buffer.bind(socketHolder.getSocket());
        this.pipeline = RequestContext.create();
        // The target host is fixed from the socket holder for this client's lifetime.
        this.pipeline.setTargetHost(new HttpHost(socketHolder.getAddress()));
        // One interceptor chain, built once and shared by every request sent through this client.
        this.httpClient = ProcessorBuilder.create()
                .add(new UserAgentInterceptor("Example eID-Core/2.3.0"))
                .add(new ContentInterceptor())
                .add(new TargetHostInterceptor())
                .add(new ConnectionInterceptor())
                .build();
        this.responseSender = new RequestExecutor();
    }

    /**
     * Whether the request uses the CONNECT method.
     *
     * @param request the request to check
     */
    private boolean isConnect(final HttpRequest request) {
        return request.getRequestLine().getMethod().equalsIgnoreCase(HttpMethod.CONNECT.name());
    }

    /**
     * Pre-processes the request, sends it over the bound connection, then post-processes the
     * response.
     */
    public HttpResponse execute(RequestProvider requestProvider) throws IOException, ProtocolException {
        try {
            HttpRequest request = requestProvider.getRequest();
            responseSender.preProcess(request, httpClient, pipeline);
            HttpResponse response = responseSender.execute(request, buffer, pipeline);
            responseSender.postProcess(response, httpClient, pipeline);
            // responses to CONNECT keep their entity as received
            if (!isConnect(request)) {
                response.setEntity(new WrappedEntity(response.getEntity()));
            }
            return response;
        } catch (ParseRuntimeException | IOException e) {
            // Parse failures and I/O errors both surface as IOException, so callers catch one
            // type.
            throw new IOException("failed http request", e);
        }
    }
}
