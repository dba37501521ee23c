/*
 * Stand-in for the eID library's backend REST models (outside code, not served by a registry):
 * the JSON bodies of the eID backend as the app's REST client reads them, parsed with Moshi.
 */
package de.authada.library.network.model

import de.authada.library.network.model.features.RestChipFeatureContext
import de.authada.library.network.model.features.RestDocumentFeatureContext
import de.authada.library.network.model.features.RestEidFeatureContext
import de.authada.library.network.model.features.RestTransactionInfoFeatureContext
import java.net.URL

/** The address the eID server names after its run; the backend answers it with the result. */
data class RefreshAddress(val url: URL)

/** Answer of `mobile/start/{mobileToken}`. */
data class RestMobileContext(
    val serviceProviderName: String? = null,
    val mobileSessionToken: String,
    val requiresUserConsent: Boolean = false,
    val completionConditions: List<List<String>>? = null,
    val deeplink: RestDeeplink? = null,
    val featureContexts: RestFeatureContexts? = null
)

data class RestDeeplink(val returnURL: String? = null)

data class RestFeatureContexts(
    val eid: RestEidFeatureContext? = null,
    val document: RestDocumentFeatureContext? = null,
    val chip: RestChipFeatureContext? = null,
    val transactionInfo: RestTransactionInfoFeatureContext? = null,
    val ocr: Map<String, Any?>? = null
)

/** Answer of the refresh address. */
data class RestEidMobileCompleteContext(val documentType: String)

/** Answer of `mobile/result/{mobileSessionToken}`. */
data class RestMobileContextResult(val resultToken: String)

/** What the chip read gave; the backend hands it back with the chip context. */
data class RestChipCommunicationResult(val success: Boolean = false)

/** Body of a 400 answer: the backend's error code. */
class RestServerResponseError(val code: Int) : Exception("Backend error code $code")
