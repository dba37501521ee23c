package de.valvidex.android.eid.AusweisApp2SDK.core

import org.json.JSONObject
import de.governikus.ausweisapp.sdk.EidClientSdk

/**
 * Drives the other provider's eID client: the PIN screens hand it the CAN, PIN and new PIN as
 * commands, and the client runs the card on its side.
 */
object IdentificationManager {
    private val sdk: EidClientSdk by lazy { EidClientSdk.connect() }

    fun setCan(can: String) = send("SET_CAN", can)

    fun setPin(pin: String) = send("SET_PIN", pin)

    fun setNewPin(newPin: String) = send("SET_NEW_PIN", newPin)

    fun cancelWorkflow() = send("CANCEL", null)

    private fun send(command: String, value: String?) {
        val message = JSONObject().put("cmd", command)
        if (value != null) message.put("value", value)
        sdk.send(message.toString())
    }
}
