package app.http2;

/**
 * A routine that processes an HTTP response.
 *
 *
 */
public
interface HttpResponseInterceptor
{
    /**
     * Processes a response.
     *
     * @param response   the response to process
     * @param context    the context for the response
     */
    void
    process(final HttpResponse response, final org.apache.http.protocol.HttpContext context);

}     // interface HttpResponseInterceptor
