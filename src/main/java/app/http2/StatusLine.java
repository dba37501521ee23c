package app.http2;

/**
 * The status line of an HTTP response message.
 */
public
interface StatusLine
{
    /**
     * Returns the HTTP protocol version of this status line.
     *
     * @return the HTTP protocol version of this status line
     */
    org.apache.http.ProtocolVersion
    getProtocolVersion();


    /**
     * Returns the status code.
     *
     * @return the status code
     */
    int
    getStatusCode();


    /**
     * Returns the reason phrase describing the status code.
     *
     * @return the reason phrase
     */
    String
    getReasonPhrase();

}     // interface StatusLine
