/*
 * Client exception for proxy tunnel failures, with package-private constructors so that only code
 * in this package creates it.
 */
package proxy;

import eid.client.ClientException;

public class TunnelException extends ClientException {

    TunnelException(final String message) {
        super(message);
    }

    TunnelException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
