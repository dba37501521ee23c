/*
 * Runs one eID PIN authentication on its own thread. start launches run, which downloads and
 * parses the TC token. It then builds the PAOS context from the token's server address, session
 * identifier and PSK, the card provider and a PACE executor for the PIN, and runs the PAOS
 * exchange. Afterwards any refresh address is posted to the workflow listener, and the result is
 * mapped to one presenter call. stop ends the process and the dispatcher's pending callbacks.
 */
package app.process

import app.auth.asn1.PasswordType
import app.card.CallbackDispatcher
import app.card.CanHandler
import app.card.CardPresenter
import app.pace3.Lifecycle
import app.pace3.PinAuthContext
import app.rallalin.PaosController
import app.rallalin.PaosResult
import eac.PaosContextView
import eid.client.StoppableProcess
import java.net.HttpURLConnection
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory
import org.bouncycastle.util.encoders.Hex
import org.slf4j.LoggerFactory
import org.w3c.dom.Document
import pace.PaceExecutor

/**
 * The PIN authentication of an eID online identification: fetches the TC token from the TC-token
 * URL, runs the PAOS exchange with the eID server it names (TLS-PSK with the token's session
 * identifier and PSK) against the card, then reports the token's refresh address and the result.
 */
internal class PinAuthProcess(private val context: PinAuthContext) : Lifecycle {
    private val process = StoppableProcess()
    private val dispatcher = CallbackDispatcher(context.config.callbackTimeoutMs, context.callbackHandler)
    private val presenter = CardPresenter(dispatcher, context)

    @Volatile
    private var thread: Thread? = null

    /**
     * Each call starts a new thread; isRunning follows only the last one.
     */
    override fun start() {
        thread = Thread(::run, "pin-authentication").also { it.start() }
    }

    override fun stop() {
        // Does not wait for the thread to end.
        process.stop()
        dispatcher.stopAll()
    }

    override fun isRunning() = thread?.isAlive == true

    private fun run() {
        // Any failure here (HTTP error, unparsable XML, a missing or malformed ServerAddress,
        // invalid PSK hex) is reported as a connection error, and no PAOS exchange starts.
        val (token, server, psk) = try {
            readTcToken(context.url).let { Triple(it, URL(it.text("ServerAddress")), Hex.decode(it.text("PSK"))) }
        } catch (e: Exception) {
            logger.error("Could not get the TC token", e)
            presenter.onConnectionError()
            return
        }
        val view = PaosContextView.builder()
            .setEidServer(server, token.text("SessionIdentifier"), psk)
            .setProcess(process)
            .setCard(context.cardProvider, NO_CARD_HANDLER) { cardWait, chat ->
                PaceExecutor(cardWait, chat, CanHandler(dispatcher, context), context, PasswordType.PIN)
            }
            .setCallbackHelper(presenter)
            .setEservice(context.url, emptyList())
            .build()
        // Returns only when the exchange with the eID server and the card is over, so this thread
        // is held for its whole length.
        val result = PaosController(view).performPaos()
        logger.info("PAOS result {}", result)
        // The eService learns the outcome at the refresh address, whatever the result.
        token.text("RefreshAddress").takeIf { it.isNotBlank() }?.let { address ->
            dispatcher.post { context.workflowListener.onRefreshAddress(URL(address)) }
        }
        when (result) {
            PaosResult.OK -> presenter.onDone()
            PaosResult.STOPPED -> presenter.onStopped()
            PaosResult.EL_NOT_SUPPORTED -> presenter.onElNotSupported()
            PaosResult.CARD_UNRECOVERABLY_LOST -> presenter.onCardUnrecoverablyLost()
            // Both connection failures share one callback; every result not named above ends in
            // onError.
            PaosResult.CONNECTION_ERROR, PaosResult.CONNECTION_ESTABLISHMENT_ERROR -> presenter.onConnectionError()
            else -> presenter.onError()
        }
    }

    /**
     * Connect and read share the configured timeout; reading responseCode sends the request, and
     * disconnect runs in finally whether parsing succeeds or throws.
     */
    private fun readTcToken(url: URL): Document {
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = context.config.connectionTimeoutMs
        connection.readTimeout = context.config.connectionTimeoutMs
        try {
            if (connection.responseCode != 200) throw IllegalStateException("TC token: HTTP ${connection.responseCode}")
            val factory = DocumentBuilderFactory.newInstance()
            // A TC token has no DOCTYPE; refusing it keeps the parser from reading external entities.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
            return connection.inputStream.use { factory.newDocumentBuilder().parse(it) }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Returns the trimmed text of the first element with that tag; a missing element gives an
     * empty string, so a blank RefreshAddress and an absent one both skip the post.
     */
    private fun Document.text(name: String): String = getElementsByTagName(name).item(0)?.textContent?.trim() ?: ""

    private companion object {
        val logger = LoggerFactory.getLogger(PinAuthProcess::class.java)
    }
}
