/*
 * Declares a backend session contract: a session is started with a URL, an eMRTD callback and an
 * NFC flag, can configure eID and refresh an address, and is stopped or closed. The callback
 * interfaces share four outcome events and add feature-specific ones, while BackendSessionConfig
 * bundles the feature settings handed over through onConfigured.
 */
package app.refresh

import de.authada.library.network.model.RefreshAddress
import de.authada.library.network.model.features.RestTransactionInfoFeatureContext
import java.net.URI

interface BackendSession : RefreshListener {

    /**
     * Shared outcome events; the document, eID and eMRTD callbacks all extend this interface, so
     * each of them also receives these four.
     */
    interface FeatureCallback {
        fun onConnectionError()
        fun onInvalidState()
        fun onFailed()
        fun onSucceeded()
    }

    interface DocumentCallback : FeatureCallback {
        fun onAccepted()
        fun onRejected(reason: String)
        fun onSkipped()
        fun onRetry()
    }

    interface EidCallback : FeatureCallback {
        fun onEidError(errorMessage: String)
    }

    interface EmrtdCallback : FeatureCallback {
        fun onConfigured(config: BackendSessionConfig)
        fun onChipRead()
        fun onChipError()
        fun onChipSkipped()
        fun onChipTimeout()
    }

    fun start(tcURL: String, callback: EmrtdCallback, hasNFC: Boolean)
    fun stop()
    fun close()

    fun configureEid(callback: EidCallback)

    fun refresh(address: RefreshAddress, callback: DocumentCallback)

    /**
     * Every feature field is nullable, so a config can carry only some features;
     * requiresUserConsent is the one field without a null state.
     */
    data class BackendSessionConfig(
        val transactionInfo: RestTransactionInfoFeatureContext?,
        val documentFeatureInfo: DocumentFeatureInfo?,
        val eidFeatureInfo: EidFeatureInfo?,
        val emrtdFeature: EmrtdFeatureInfo?,
        val isOcrFeatureEnabled: Boolean?,
        val completionsConditions: List<Any?>?,
        val returnUrl: URI?,
        val requiresUserConsent: Boolean
    )
}
