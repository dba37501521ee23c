package app.mobileauth

/** A backend failure that may pass on a later try (unexpected status, unreadable body). */
class RetryableException(message: String?) : Exception(message)

/** A backend answer that can't be trusted (pinning failure, bad argument). */
class InvalidStateException(message: String?) : Exception(message)
