/*
 * Wraps an existing HttpRequest so that it can belong to a different HttpClientCall, as
 * ReplacedResponseCall does with the original call's request. Each property except call is a
 * getter that reads origin on every access, so nothing is copied at construction.
 */
package app.http.call

import io.ktor.client.call.HttpClientCall
import io.ktor.client.request.HttpRequest
import io.ktor.http.Headers
import io.ktor.http.HttpMethod
import io.ktor.http.Url
import io.ktor.http.content.OutgoingContent
import io.ktor.util.Attributes
import kotlin.coroutines.CoroutineContext

/** Forwards everything to [origin] but reports [call] as its owning call. */
internal class DelegatingResponse(
    override val call: HttpClientCall,
    private val origin: HttpRequest
) : HttpRequest {
    override val method: HttpMethod
        get() = origin.method
    override val headers: Headers
        get() = origin.headers
    override val attributes: Attributes
        get() = origin.attributes
    override val content: OutgoingContent
        get() = origin.content
    override val url: Url
        get() = origin.url
    override val coroutineContext: CoroutineContext
        get() = origin.coroutineContext
}
