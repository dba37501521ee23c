/*
 * Declares the operations of an HTTP call in okhttp and okio types: starting and cancelling,
 * stream handling, opening request and response bodies, and access to the underlying connection.
 */
package net.jalvovia;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;
import okio.Sink;
import okio.Source;

public interface HttpCall {

    void start();

    Response.Builder newStream(boolean b);

    void noNewStreams();

    void cancel();

    Sink openRequestBody(Response streamObserver);

    long contentLength(Response streamObserver);

    void addRequest(Request headers);

    Source openResponseBody(Request headers, long responseBodyLength);

    RealConnection getConnection();
}
