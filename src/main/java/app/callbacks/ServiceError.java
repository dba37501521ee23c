/*
 * Backend service failure kinds, handed to ApiListener.onServiceError.
 */
package app.callbacks;

public enum ServiceError {
    GENERAL_HTTP_ERROR,
    CERTIFICATE_PINNING_FAILED,
    NEW_MOBILE_TOKEN_NEEDED,
    INVALID_MOBILE_TOKEN,
    INVALID_PROCESS_REQUIREMENTS,
    INCOMPATIBLE_CLIENT_VERSION
}
