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
     * @return the {@link K2.d_2} parameters
     */
    K2.d_2 getParams();

} // interface HeaderElementSource
