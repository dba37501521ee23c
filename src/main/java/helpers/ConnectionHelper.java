package helpers;

import app.http.ApiError;

/** Told when a request of the ident service fails. */
public interface ConnectionHelper {
    void onError(ApiError error, String message);
}
