/*
 * Sorts exceptions into network or connection failures and everything else, so callers can treat
 * those failures alike. The class itself carries no message or cause, and the check lives in its
 * companion object, so it needs no instance.
 */
package app.mobileauth

import app.network.NetworkException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException

class ConnectionException : Exception() {

    companion object {
        // True for exceptions caused by network or connection problems
        fun isGenericError(exception: Exception): Boolean {
            // SocketException also matches its subclasses such as ConnectException.
            // UnknownHostException and SSLHandshakeException are IOExceptions outside that
            // hierarchy, so they need their own checks.
            return exception is SocketTimeoutException ||
                    exception is UnknownHostException ||
                    exception is SocketException ||
                    exception is NetworkException ||
                    exception is SSLHandshakeException ||
                    exception is ConnectException
        }
    }
}
