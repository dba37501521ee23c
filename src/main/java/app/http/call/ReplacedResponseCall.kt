package app.http.call

import de.authada.mobile.io.ktor.client.HttpClient
import de.authada.mobile.io.ktor.client.call.HttpClientCall
import de.authada.mobile.io.ktor.http.Headers
import de.authada.mobile.io.ktor.utils.io.ByteReadChannel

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
