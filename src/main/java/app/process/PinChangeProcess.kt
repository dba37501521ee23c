/*
 * Runs a PIN change on its own thread inside the card-lost loop. Each pass waits for a card, runs
 * PACE with the PIN and no card access data read in advance, asks for the new PIN through the
 * dispatcher and sends it to the card. The outcome becomes one presenter call: done after a
 * completed pass, stopped when the loop ends without one or fails after stop, extended length not
 * supported, or error.
 */
package app.process

import app.auth.asn1.PasswordType
import app.card.CallbackDispatcher
import app.card.CanHandler
import app.card.CardEventPresenter
import app.card2.CardRunnable
import app.pace3.ExtendedPinSettings
import app.pace3.Lifecycle
import card.apdu.ApduResponse
import card.apdu.CommandProcessor
import card.apdu.DataField
import card.apdu.ExtendedLengthNotSupportedException
import card.apdu.SecureMessagingMode
import card.apdu.SimpleCommandApdu
import card.apdu.TransferState
import common.CertificateDescription
import eid.client.StoppableProcess
import input.PasswordEntry
import java.util.Optional
import java.util.function.Function
import org.slf4j.LoggerFactory
import pace.CardAccessSupplier
import pace.PaceExecutor

/**
 * A PIN change on the card: PACE with the current PIN (the five-digit transport PIN or a six-digit
 * PIN, asked through the password callback), then the new PIN, asked through the new-PIN callback,
 * is set with the change-PIN command (RESET RETRY COUNTER, new reference data of the PIN) over the
 * secure channel. A lost card restarts it; card events and the result reach the settings' callbacks
 * through their executor.
 */
internal class PinChangeProcess(private val settings: ExtendedPinSettings) : Lifecycle {
    private val process = StoppableProcess()
    private val dispatcher = CallbackDispatcher(settings.config.callbackTimeoutMs, settings.callbackHandler)
    private val presenter = CardEventPresenter(dispatcher, settings)

    @Volatile
    private var thread: Thread? = null

    override fun start() {
        thread = Thread(::run, "pin-change").also { it.start() }
    }

    override fun stop() {
        process.stop()
        dispatcher.stopAll()
    }

    override fun isRunning() = thread?.isAlive == true

    private fun run() {
        val runnable = CardRunnable(process, settings.cardProvider, presenter, NO_CARD_HANDLER)
        try {
            // Set only after changePin returns, so a loop that ends without a completed pass
            // reports stopped.
            var changed = false
            runnable.runCardLostLoop {
                val pace = PaceExecutor(runnable.waitForCard(), CardAccessSupplier { Optional.empty<Any>() },
                    CanHandler(dispatcher, settings), settings, PasswordType.PIN).execute()
                // The dispatcher runs the new-PIN callback with the value it hands over as sink,
                // and the value it returns is taken as the new PIN.
                val newPin = dispatcher.execute(Function<Any, Runnable> { sink ->
                    Runnable { settings.newPinCallback.accept(sink as CertificateDescription) }
                }) as PasswordEntry
                changePin(pace.card, newPin)
                changed = true
            }
            if (changed) presenter.onDone() else presenter.onStopped()
        } catch (e: ExtendedLengthNotSupportedException) {
            logger.error("Extended length not supported", e)
            presenter.onElNotSupported()
        } catch (e: Exception) {
            // A failure after stop counts as part of stopping and is reported as stopped, without
            // logging.
            if (process.isStopped) {
                presenter.onStopped()
            } else {
                logger.error("PIN change failed", e)
                presenter.onError()
            }
        }
    }

    private fun changePin(card: CommandProcessor, newPin: PasswordEntry) {
        val digits = newPin.bytes
        // CLA 00, INS 2C, P1 02 and P2 03, then one length byte and the digits: a six-digit PIN
        // gives 00 2C 02 03 06 followed by six bytes.
        val command = byteArrayOf(0x00, 0x2C, 0x02, 0x03, digits.size.toByte()) + digits
        val status = card.process(
            SimpleCommandApdu.builder()
                .extendedLength(false)
                .apduCase(TransferState.SENDING_DATA)
                .cla(SecureMessagingMode.PLAIN)
                .bytes(DataField.of(command))
                .responseHandler { response: ApduResponse -> response.statusWord.toInt() and 0xFFFF }
                .build(),
        ) as Int
        // Clears this byte array holding the new PIN once the card has answered.
        digits.fill(0)
        if (status != 0x9000) throw IllegalStateException("The card refused the new PIN: " + Integer.toHexString(status))
        logger.info("PIN changed")
    }

    private companion object {
        val logger = LoggerFactory.getLogger(PinChangeProcess::class.java)
    }
}
