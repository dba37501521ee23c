/*
 * Connects one OkHttp request as a server-sent event stream. connect() enqueues the call with this
 * object as its callback; on a response, handleResponse checks the status and content type, opens
 * the listener, then reads events until the stream ends. Each parsed event arrives through onEvent
 * and is passed on to the listener, which ends with exactly one of onFailure or onClosed per
 * connection.
 */
package eventstream

import eventstream.EventStreamReader
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.EventListener
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.EMPTY_RESPONSE
import okhttp3.internal.connection.RealCall

class EventSourceCallback(
    private val request: Request,
    private val listener: l5.EventSourceListener,
) : l5.EventSource, EventStreamReader.Handler, Callback {
    /**
     * Assigned only in connect(), so cancel() before connect() throws for an uninitialized
     * property.
     */
    private lateinit var call: RealCall

    override fun onResponse(call: Call, response: Response) {
        handleResponse(response)
    }

    override fun onFailure(
        call: Call,
        e: IOException,
    ) {
        listener.onFailure(this, e, null)
    }

    override fun onEvent(
        id: String?,
        type: String?,
        data: String,
    ) {
        listener.onEvent(this, id, type, data)
    }

    /**
     * Retry hints from the stream are ignored; nothing reconnects.
     */
    override fun onRetryChange(delay: Long) {}

    override fun cancel() {
        call.cancel()
    }

    fun connect(client: OkHttpClient) {
        // A derived client with EventListener.NONE, leaving the caller's client unchanged.
        call =
            client
                .newBuilder()
                .eventListener(EventListener.NONE)
                .build()
                .newCall(request) as RealCall
        call.enqueue(this)
    }

    fun handleResponse(response: Response) {
        // use closes the response on every path, including the early returns.
        response.use {
            if (!response.isSuccessful) {
                listener.onFailure(this, null, response)
                return
            }

            val body = response.body!!
            // A missing content type also fails here, since hasEventStream returns false for it.
            if (!body.hasEventStream()) {
                listener.onFailure(
                    this,
                    IllegalStateException("Invalid content-type: ${body.contentType()}"),
                    response,
                )
                return
            }

            // The call timeout no longer applies from here, so a long-lived stream is not cut off.
            call.timeoutEarlyExit()
            val eventResponse =
                response.newBuilder().body(EMPTY_RESPONSE).build()

            val reader = EventStreamReader(body.source(), this@EventSourceCallback)
            try {
                listener.onOpen(this, eventResponse)
                // The empty loop keeps reading until processNextEvent returns false at end of
                // stream.
                while (reader.processNextEvent()) {
                }
            } catch (e: Exception) {
                listener.onFailure(this, e, eventResponse)
                return
            }

            listener.onClosed(this)
        }
    }

    private fun ResponseBody.hasEventStream(): Boolean {
        val eContentType = contentType() ?: return false
        // Parameters are ignored, so "text/event-stream; charset=utf-8" passes.
        return eContentType.type == "text" && eContentType.subtype == "event-stream"
    }
}
