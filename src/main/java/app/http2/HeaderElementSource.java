package app.http2;

/**
 * A {@link Header Header} that also exposes its parameters.
 *
 */
public
interface HeaderElementSource extends Header {

    /**
     * Retrieves the header parameters.
     *
     * @return the {@link org.apache.http.params.HttpParams} parameters
     */
    org.apache.http.params.HttpParams getParams();

} // interface HeaderElementSource
