package app.network

import java.io.IOException

/** A failed network exchange with the backend. */
class NetworkException(message: String? = null) : IOException(message)
