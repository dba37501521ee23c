package app.http2;

/**
 * A factory for {@link HttpResponse HttpResponse} objects.
 *
 *
 */
public
interface HttpResponseFactory
{
    /**
     * Creates a new response.
     *
     * @param statusline   the status line
     * @param context      the context to be used
     *
     * @return the new response
     */
    HttpResponse
    newHttpResponse(final StatusLine statusline, final org.apache.http.protocol.HttpContext context);

}   // interface HttpResponseFactory
