/*
 * Stand-in for the eID library's feature contexts (outside code, not served by a registry): the
 * parts of the backend's mobile context, parsed with Moshi.
 */
package de.authada.library.network.model.features

data class RestEidFeatureContext(
    val eserviceURL: String? = null,
    val accessType: String? = null,
    val bribeTecTriesLeft: Int? = null,
    val enterDefectFields: Boolean? = null,
    val userEntry: Boolean? = null
)

data class RestDocumentFeatureContext(
    val userEntry: Boolean = false,
    val disableUserEntryForDocuments: List<String>? = null,
    val fields: List<String> = emptyList(),
    val allowedImages: List<String?> = emptyList(),
    val documents: List<String?> = emptyList(),
    val documentsExcludes: List<String?>? = null
)

class RestChipFeatureContext

data class RestTransactionInfoFeatureContext(val businessUseCase: String? = null)
