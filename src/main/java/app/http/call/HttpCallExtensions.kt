package app.http.call

import de.authada.mobile.io.ktor.client.call.HttpClientCall
import de.authada.mobile.io.ktor.utils.io.ByteReadChannel

/**
 * The original response headers are kept; only the body comes from block.
 */
fun HttpClientCall.replaceResponse(block: () -> ByteReadChannel): HttpClientCall = ReplacedResponseCall(this.client, block, this)
