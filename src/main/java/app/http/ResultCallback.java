package app.http;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class for receiving a result from an asynchronous call.
 */
public abstract class ResultCallback<T> implements Callback<T> {

  @Override
  public void onResponse(Call<T> call, Response<T> response) {
    if (response.isSuccessful()) {
      try {
        // A successful status can still carry a null body, e.g. 204 No Content, so handleSuccess
        // must accept null.
        handleSuccess(response.body(), response);
      } catch (IOException e) {
        // onResponse cannot declare IOException, so it is rethrown unchecked.
        throw new RuntimeException(e);
      }
    } else {
      handleError(ApiError.fromResponse(response));
    }
  }

  @Override
  public void onFailure(Call<T> call, Throwable t) {
    // Transport failures and non-2xx responses both end in handleError.
    handleError(ApiError.fromThrowable(t));
  }

  /**
   * Callback hook to handle the response to a successful request.
   *
   * @param body the response body
   * @param raw  the raw response
   */
  public abstract void handleSuccess(T body, Response<T> raw) throws IOException;

  /**
   * Callback hook to handle the response to an unsuccessful request.
   *
   * @param error the API error describing the problem
   */
  public abstract void handleError(ApiError error);
}
