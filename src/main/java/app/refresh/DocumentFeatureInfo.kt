/*
 * Converts a backend document feature context into app-level settings: the required document
 * fields, the allowed and excluded image and document identifiers, and the user-entry rule. The
 * factory derives a UserEntryPolicy from the user-entry flag and its per-document exceptions. It
 * drops field names the DocumentField enum does not know, logging a warning for each.
 */
package app.refresh

import org.slf4j.LoggerFactory
import app.document.DocumentField
import de.authada.library.network.model.features.RestDocumentFeatureContext

data class DocumentFeatureInfo(
    val requiredFields: List<DocumentField>,
    val allowedImageIdentifiers: List<String?>,
    val allowedDocumentIdentifiers: List<String?>,
    val forbiddenDocumentIdentifiers: List<String?>,
    val userEntry: UserEntryPolicy
) {
    companion object DocumentFeatureInfoFactory {
        private val logger = LoggerFactory.getLogger(javaClass)

        fun create(restDocumentFeatureContext: RestDocumentFeatureContext): DocumentFeatureInfo {
            // A null exception list counts as empty, so on its own it cannot lead to the
            // per-document policy.
            val disableUserEntryForDocuments = restDocumentFeatureContext.disableUserEntryForDocuments ?: emptyList()

            // Example: userEntry true with exceptions ["X"] gives
            // AllowedButForbiddenForSomeDocuments(["X"]), and userEntry false gives
            // DisabledUserEntry whatever the list holds.
            val userEntry = when {
                !restDocumentFeatureContext.userEntry -> UserEntryPolicy.DisabledUserEntry
                restDocumentFeatureContext.userEntry && disableUserEntryForDocuments.isEmpty() -> UserEntryPolicy.AllowedUserEntry
                else -> UserEntryPolicy.AllowedButForbiddenForSomeDocuments(disableUserEntryForDocuments)
            }

            // valueOf needs an exact constant name. An unknown name throws, becomes null and is
            // removed by filterNotNull, and known fields keep their order.
            val requiredFields = restDocumentFeatureContext.fields.map { field ->
                try {
                    DocumentField.valueOf(field)
                } catch (e: IllegalArgumentException) {
                    logger.warn("Could not map backend requested field with id $field Update of Lib might be required")
                    null
                }
            }.filterNotNull()

            // Missing exclusions become an empty list, while allowed images and documents are
            // passed through unchanged.
            return DocumentFeatureInfo(
                requiredFields = requiredFields,
                allowedImageIdentifiers = restDocumentFeatureContext.allowedImages,
                allowedDocumentIdentifiers = restDocumentFeatureContext.documents,
                forbiddenDocumentIdentifiers = restDocumentFeatureContext.documentsExcludes ?: emptyList(),
                userEntry = userEntry
            )
        }
    }

}
