/*
 * Drives ExtendedPasswordCallbackImpl as a card flow would. Password requests hand it a
 * CertificateDescription sink that stays empty until setPassword supplies the secret, and
 * wrong-PIN or CAN requests are reported to the registered ErrorListener. Both tests collect those
 * reports in errors and read the sink's value back as text.
 */
package app.auth

import app.callbacks.CardError
import app.callbacks.ErrorListener
import app.callbacks.PinError
import common.CertificateDescription
import eid.client2.CertificateListener
import input.CanEntry
import input.PasswordEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ExtendedPasswordCallbackImplTest {
    /**
     * Records whatever the handler sets, so a test can check both that nothing has arrived yet and
     * which secret came.
     */
    private class Sink : CertificateDescription {
        var value: Any? = null
        override fun set(value: Any?) {
            this.value = value
        }
    }

    private val errors = mutableListOf<Any>()
    private val handler = ExtendedPasswordCallbackImpl().apply {
        setPinCallbackHandler(object : ErrorListener {
            override fun onError(error: CardError) {
                errors.add(error)
            }

            override fun onPinError(error: PinError) {
                errors.add(error)
            }
        })
    }

    /**
     * Turns a PasswordEntry or CanEntry into text; the receiver is not read, and any other value,
     * null included, gives an empty string.
     */
    private fun String.bytes(secret: Any?) = String(
        when (secret) {
            is PasswordEntry -> secret.bytes
            is CanEntry -> secret.bytes
            else -> ByteArray(0)
        }
    )

    @Test
    fun pinRequestWaitsForThePinAndWrongPinsReportTheTriesLeft() {
        val sink = Sink()
        handler.onCertificate(sink)
        assertNull(sink.value)
        handler.setPassword(CallBackSecurity.toPassword(intArrayOf(1, 2, 3, 4, 5, 6)))
        assertEquals("123456", "".bytes(sink.value))

        // Limits TWO and ONE map to the wrong-PIN errors with two tries left and with one try
        // left, recorded in call order.
        handler.onCertificateWithLimit(CertificateListener.Limit.TWO, Sink())
        handler.onCertificateWithLimit(CertificateListener.Limit.ONE, Sink())
        assertEquals(listOf(PinError.PIN_WRONG_TWO_PIN_TRIES_LEFT_PIN_REQUIRED, PinError.PIN_WRONG_ONE_PIN_TRY_LEFT_CAN_PIN_REQUIRED), errors)
    }

    @Test
    fun canRequestAsksForTheCanAndTakesItWithTheNextPin() {
        val canSink = Sink()
        handler.onCertificateRejected(canSink)
        assertEquals(listOf<Any>(CardError.ONE_PIN_TRY_LEFT_CAN_PIN_REQUIRED), errors)
        assertNull(canSink.value)

        // The CAN set before the PIN is what the sink from the rejected request receives, not the
        // PIN digits 111111.
        handler.can = CallBackSecurity.toCan(intArrayOf(9, 8, 7, 6, 5, 4))
        handler.setPassword(CallBackSecurity.toPassword(intArrayOf(1, 1, 1, 1, 1, 1)))
        assertEquals("987654", "".bytes(canSink.value))

        handler.onCertificateReceived(Sink())
        assertEquals(PinError.CAN_WRONG_CAN_PIN_REQUIRED, errors.last())
    }
}
