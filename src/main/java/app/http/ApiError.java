/*
 * Wraps a failed HTTP call as a value object, built either from a thrown exception or from a
 * Retrofit response. fromThrowable keeps the exception and its messages, leaving the status code
 * at 0 and the body null; fromResponse keeps the status code and the error body text, leaving
 * message and cause null. The ErrorBody read from a response is stored both in the ErrorResponse
 * status and in the ApiError itself, so both paths reach the same object.
 */
package app.http;

import okhttp3.ResponseBody;

import de.valvidex.sdk.util.AppLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import retrofit2.Response;

public class ApiError {
    private final ErrorResponse status = new ErrorResponse();
    private Throwable cause;
    private String localizedMessage;
    private String message;
    private ErrorBody body;

    public static class ErrorResponse {
        public int code;
        private ErrorBody body;
        static void setBody(ErrorResponse status, ErrorBody body) {
            status.body = body;
        }
        public int getCode() {
            return code;
        }
    }

    public static class ErrorBody {
        String text = "";

        /**
         * Returns null when there is no body or when reading throws, logging the failure. Lines
         * are joined without their line breaks, so a body of "a\nb" becomes "ab"; bytes are
         * decoded with the platform default charset.
         */
        public static ErrorBody read(ResponseBody body) {
            if (body == null) {
                return null;
            }

            StringBuilder text = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(body.byteStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                }
            } catch (Exception e) {
                AppLogger.e("ZELTRA_RetrofitError", "Read error body failed", e);
                return null;
            }

            ErrorBody err = new ErrorBody();
            err.text = text.toString();
            return err;
        }

        public String getText() {
            return text;
        }
    }

    public static ApiError fromThrowable(Throwable throwable) {
        ApiError err = new ApiError();
        err.message = throwable.getMessage();
        err.localizedMessage = throwable.getLocalizedMessage();
        err.cause = throwable;
        return err;
    }

    public static ApiError fromResponse(Response<?> response) {
        ApiError err = new ApiError();
        err.status.code = response.code();
        ErrorBody body = ErrorBody.read(response.errorBody());
        ErrorResponse.setBody(err.status, body);
        err.body = body;
        return err;
    }

    public ErrorBody getBody() {
        return body;
    }

    public Throwable getCause() {
        return cause;
    }

    public String getMessage() {
        return message;
    }

    public ErrorResponse getStatus() {
        return status;
    }
}
