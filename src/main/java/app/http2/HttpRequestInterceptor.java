package app.http2;

/**
 * A routine that processes an HTTP request.
 *
 */
public
interface HttpRequestInterceptor
{
    /**
     * Processes a request.
     *
     * @param request   the request to process
     * @param context   the context for the request
     *
     * @throws ProtocolException in case of an HTTP protocol violation
     */
    void
    process(final HttpRequest request, final org.apache.http.protocol.HttpContext context)
            throws ProtocolException;

}     // interface HttpRequestInterceptor
