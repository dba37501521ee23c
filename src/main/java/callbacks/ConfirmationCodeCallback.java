package callbacks;

import app.http.ErrorResult;

/** Result of submitting a TAN or signature confirmation code. */
public interface ConfirmationCodeCallback {
    void onSuccess();

    void onError(ErrorResult apiError, String errorMessage, String error, int statusCode);

    void init();
}
