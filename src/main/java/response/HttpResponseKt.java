package response;

import io.ktor.client.request.HttpRequest;

/** Helpers of HttpResponse. */
public final class HttpResponseKt {
    private HttpResponseKt() {
    }

    /** The request that the response answers. */
    public static HttpRequest getRequest(HttpResponse response) {
        return response.getCall().getRequest();
    }
}
