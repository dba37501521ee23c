/*
 * Holds the eMRTD chip settings: the required fields, the backend chip context and a mutable
 * communication result that starts out null.
 */
package app.refresh

import app.document.DocumentField
import de.authada.library.network.model.RestChipCommunicationResult
import de.authada.library.network.model.features.RestChipFeatureContext

data class EmrtdFeatureInfo(
    var chipCommunicationResult: RestChipCommunicationResult? = null,
    val requiredFields: List<DocumentField>,
    val chipFeatureContext: RestChipFeatureContext
)
