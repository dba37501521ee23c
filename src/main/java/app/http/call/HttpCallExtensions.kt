/*
 * Wraps this call so that its response body comes from block.
 */
package app.http.call

import io.ktor.client.call.HttpClientCall
import io.ktor.utils.io.ByteReadChannel

fun HttpClientCall.replaceResponse(block: () -> ByteReadChannel): HttpClientCall = ReplacedResponseCall(this.client, block, this)
