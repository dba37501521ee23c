/*
 * Turns the server's mobile-start answer into a flat set of feature settings and hands them on as
 * a session configuration. fromMobileContext reads the optional feature contexts one at a time,
 * and each absent context leaves its field null or false. The document context is built first
 * because the eMRTD setting reuses its required fields. toResult then copies every field except
 * the mobile token into BackendSessionConfig, so callers must read the token separately through
 * getMobileToken.
 */
package app.mobileauth

import app.refresh.BackendSession.BackendSessionConfig
import app.refresh.DocumentFeatureInfo
import app.refresh.EidFeatureInfo
import app.refresh.EmrtdFeatureInfo
import de.authada.library.network.model.RestMobileContext
import de.authada.library.network.model.features.RestTransactionInfoFeatureContext
import org.slf4j.LoggerFactory
import java.net.URI
import java.net.URL

/**
 * With the defaults alone the token is empty, every feature is absent or off, and user consent is
 * still required.
 */
data class MobileStartResponseParsed(
    private val queriedMobileToken: String = "",
    private val transactionInfo: RestTransactionInfoFeatureContext? = null,
    private val documentFeatureInfo: DocumentFeatureInfo? = null,
    private val eidFeatureInfo: EidFeatureInfo? = null,
    private val emrtdFeature: EmrtdFeatureInfo? = null,
    private val isOcrFeatureEnabled: Boolean = false,
    private val completionConditions: List<List<String>>? = null,
    private val returnUri: URI? = null,
    private val requiresUserConsent: Boolean = true
) {
    fun getEidFeatureInfo(): EidFeatureInfo? {
        return eidFeatureInfo
    }

    fun getMobileToken(): String {
        return queriedMobileToken
    }

    /**
     * The arguments follow BackendSessionConfig's parameter order, and the mobile token is left
     * out.
     */
    fun toResult(): BackendSessionConfig {
        return BackendSessionConfig(transactionInfo, documentFeatureInfo, eidFeatureInfo, emrtdFeature, isOcrFeatureEnabled, completionConditions, returnUri, requiresUserConsent)
    }

    companion object {

        /**
         * bribeTecUrl is used only to build the eID settings, and mobileToken is stored unchanged.
         */
        fun fromMobileContext(answer: RestMobileContext, bribeTecUrl: URL, mobileToken: String): MobileStartResponseParsed {

            var documentFeatureInfo: DocumentFeatureInfo? = null
            if (answer.featureContexts != null && answer.featureContexts!!.document != null) {
                documentFeatureInfo = DocumentFeatureInfo.create(answer.featureContexts!!.document!!)
            }

            // The eMRTD feature is only available together with the document feature
            var chipEmrtdFeatureInfo: EmrtdFeatureInfo? = null
            if (answer.featureContexts != null && answer.featureContexts!!.chip != null) {
                // With a chip context but no document context, the eMRTD setting stays null.
                // Otherwise it takes its required fields from the document setting.
                chipEmrtdFeatureInfo = if (documentFeatureInfo != null) EmrtdFeatureInfo(requiredFields = documentFeatureInfo.requiredFields, chipFeatureContext = answer.featureContexts!!.chip!!) else null
            }

            val transactionInfoFeatureContext = if (answer.featureContexts != null) answer.featureContexts!!.transactionInfo else null
            // create is called even when the eid context or every feature context is missing, in
            // which case it receives null.
            val eidFeatureInfo = EidFeatureInfo.create(bribeTecUrl, answer.featureContexts?.eid)
            val completionConditions = answer.completionConditions

            // OCR counts as enabled whenever an ocr context is present, whatever it contains.
            val ocrEnabled = answer.featureContexts?.ocr != null

            val returnUri = parseReturnUri(answer.deeplink?.returnURL) ;

            return MobileStartResponseParsed(mobileToken, transactionInfoFeatureContext, documentFeatureInfo, eidFeatureInfo, chipEmrtdFeatureInfo, ocrEnabled, completionConditions, returnUri, answer.requiresUserConsent)
        }

        /**
         * A null, empty or whitespace-only return URL gives null without a parse attempt.
         */
        private fun parseReturnUri(returnUrl: String?): URI? {
            if (returnUrl.isNullOrBlank()) {
                return null
            }
            try {
                return URI(returnUrl)
            } catch (e: Exception) {
                LoggerFactory.getLogger(Companion::class.java).warn("Problems parsing deeplink returnUrl", e)
            }
            return null
        }
    }
}
