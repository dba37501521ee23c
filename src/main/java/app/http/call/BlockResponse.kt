/*
 * Builds an HttpResponse whose body comes from a supplied block, with headers given directly and
 * every other property read from another response. ReplacedResponseCall uses it as the response
 * half of its call.
 */
package app.http.call

import io.ktor.client.call.HttpClientCall
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Headers
import io.ktor.http.HttpProtocolVersion
import io.ktor.http.HttpStatusCode
import io.ktor.util.date.GMTDate
import io.ktor.utils.io.ByteReadChannel
import kotlin.coroutines.CoroutineContext

/**
 * call is the owning call reported to callers, and origin supplies status, version, timing and
 * context.
 */
internal class BlockResponse(
    override val call: HttpClientCall,
    private val block: () -> ByteReadChannel,
    private val origin: HttpResponse,
    override val headers: Headers
) : HttpResponse() {

    /**
     * Captured once at construction, so this response shares origin's context and job.
     */
    override val coroutineContext = origin.coroutineContext

    // Each access produces the body anew from the block
    @io.ktor.util.InternalAPI
    override val content: ByteReadChannel
        get() = block()

    override val requestTime: GMTDate
        get() = origin.requestTime

    override val responseTime: GMTDate
        get() = origin.responseTime

    override val status: HttpStatusCode
        get() = origin.status

    override val version: HttpProtocolVersion
        get() = origin.version
}
