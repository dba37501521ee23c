package app.http.call

import io.ktor.client.HttpClient
import io.ktor.client.call.HttpClientCall
import io.ktor.http.Headers
import io.ktor.utils.io.ByteReadChannel

/**
 * Copy of [originCall] whose response body is produced by [block] and whose
 * response headers can be replaced.
 */
class ReplacedResponseCall(
    client: HttpClient,
    block: () -> ByteReadChannel,
    originCall: HttpClientCall,
    responseHeaders: Headers = originCall.response.headers
) : HttpClientCall(client) {
    /**
     * Both wrappers take this call as owner, so the request and response report the new call
     * rather than originCall.
     */
    init {
        request = DelegatingResponse(this@ReplacedResponseCall, originCall.request)
        response = BlockResponse(this@ReplacedResponseCall, block, originCall.response, responseHeaders)
    }
}
