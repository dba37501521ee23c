package net.jalvovia;

import Q7.B_2;
import Q7.D_2;

import f8.A_2;
import f8.y_2;

/**
 * Request bodies are keyed by a D_2 object, while headers and response bodies use B_2.
 */
public interface HttpCall {

    void start();

    D_2.a_2 newStream(boolean b);

    void noNewStreams();

    void cancel();

    A_2 openRequestBody(D_2 streamObserver);

    long contentLength(D_2 streamObserver);

    void addRequest(B_2 headers);

    y_2 openResponseBody(B_2 headers, long responseBodyLength);

    V7.f_2 getConnection();
}
