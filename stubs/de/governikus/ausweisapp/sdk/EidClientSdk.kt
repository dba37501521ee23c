/*
 * Stand-in for the other eID provider's client SDK (outside code, not served by a registry): it
 * accepts the JSON commands that IdentificationManager sends and keeps them in order; there is no
 * card reader behind it.
 */
package de.governikus.ausweisapp.sdk

class EidClientSdk private constructor() {
    val received = mutableListOf<String>()

    fun send(message: String) {
        received.add(message)
    }

    companion object {
        private val instance = EidClientSdk()

        fun connect(): EidClientSdk = instance
    }
}
