package helpers;

import app.http.ErrorResult;

/** Told when a request of the ident service fails. */
public interface ConnectionHelper {
    void onError(ErrorResult error, String message);
}
