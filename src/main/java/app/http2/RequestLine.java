package app.http2;

/**
 * The request line of an HTTP request message.
 */
public
interface RequestLine
{
    /**
     * Returns the HTTP protocol version of this message.
     *
     * @return the HTTP protocol version of this message
     */
    org.apache.http.ProtocolVersion
    getProtocolVersion();


    /**
     * Returns the HTTP method part of this message.
     *
     * @return the HTTP method part of this message
     */
    String
    getMethod();


    /**
     * Gets the request URI part of this message.
     *
     * @return the request URI part of this message
     */
    String
    getUri();

}     // interface RequestLine
