package callbacks;

import app.http.ApiError;

/** Result of submitting a TAN or signature confirmation code. */
public interface ConfirmationCodeCallback {
    void onSuccess();

    void onError(ApiError apiError, String errorMessage, String error, int statusCode);

    void init();
}
