/*
 * Builds eID feature settings from a URL and an optional backend eID context, filling in defaults
 * where values are missing.
 */
package app.refresh

import de.authada.library.network.model.features.RestEidFeatureContext
import java.net.URL

data class EidFeatureInfo(
    var bribeTecUrl: URL,
    var bribeTecTriesLeft: Int,
    val uploadDefectFieldsFeatureEnabled: EntryMode
) {
    companion object EidFeatureInfoFactory {
        fun create(bribeTecUrl: URL, restEid: RestEidFeatureContext?): EidFeatureInfo {
            // A null context or a null count both give 0 tries left.
            val bribeTecTriesLeft = restEid?.bribeTecTriesLeft ?: 0
            // Upload needs enterDefectFields true. userEntry true then gives WITH_USER_ENTRY,
            // false gives WITHOUT_USER_ENTRY, and null falls through to DISABLED.
            val uploadDefectFieldsFeatureEnabled = when {
                restEid?.enterDefectFields ?: false && restEid?.userEntry ?: false -> EntryMode.WITH_USER_ENTRY
                restEid?.enterDefectFields ?: false && restEid?.userEntry == false -> EntryMode.WITHOUT_USER_ENTRY
                else -> EntryMode.DISABLED
            }
            return EidFeatureInfo(
                bribeTecUrl, bribeTecTriesLeft,
                uploadDefectFieldsFeatureEnabled
            )
        }
    }
}
