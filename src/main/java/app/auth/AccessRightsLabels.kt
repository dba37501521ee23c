/*
 * Turns the access rights in a RightsPair into display labels in German or English, and computes
 * them once when the object is built. The names of the rights in the pair's second list and then
 * in its first list are looked up in a table picked by locale. Names with no entry are dropped,
 * and getRightLabels hands out the resulting array.
 */
package app.auth

import app.rights.AccessRight
import app.rights.RightsPair
import java.util.Locale

class AccessRightsLabels(
    private val chat: RightsPair,
    private val locale: Locale = Locale.getDefault()
) {
    /**
     * This must stay declared before rightLabels, because property initializers run in order and
     * buildRightLabels reads this map.
     */
    private val labels: Map<String, String> = buildLabels()
    private val rightLabels: Array<String> = buildRightLabels()

    /**
     * Names from second come before names from first, and the labels keep that order; a name found
     * in both lists appears twice.
     */
    private fun collectRightNames(chat: RightsPair): Array<String> {
        @Suppress("UNCHECKED_CAST")
        val optionalRights = chat.second as List<AccessRight>
        @Suppress("UNCHECKED_CAST")
        val requiredRights = chat.first as List<AccessRight>
        return optionalRights.map { it.name }.toTypedArray() + requiredRights.map { it.name }.toTypedArray()
    }

    private fun buildLabels(): Map<String, String> {
        val labelsDe = mapOf(
            "DOCUMENT_TYPE" to "Dokumentenart",
            "ISSUING_STATE" to "Ausstellender Staat",
            "DATE_OF_EXPIRY" to "\"Gültig bis\"",
            "GIVEN_NAMES" to "Vorname(n)",
            "FAMILY_NAMES" to "Familienname",
            "ARTISTIC_NAME" to "Ordens-/Künstlername",
            "ACADEMIC_TITLE" to "Doktorgrad",
            "DATE_OF_BIRTH" to "Geburtsdatum",
            "PLACE_OF_BIRTH" to "Geburtsort",
            "NATIONALITY" to "Staatsangehörigkeit",
            "BIRTH_NAME" to "Geburtsname",
            "PLACE_OF_RESIDENCE" to "Anschrift",
            "RESTRICTED_ID" to "Pseudonym",
            "PLACE_VERIFICATION" to "Wohnortbestätigung",
            "AGE_VERIFICATION" to "Altersbestätigung",
            "RESIDENCE_PERMIT_I" to "Nebenbestimmungen"
        )
        val labelsEn = mapOf(
            "DOCUMENT_TYPE" to "Document type",
            "ISSUING_STATE" to "Issuing country",
            "DATE_OF_EXPIRY" to "\"Valid until\"",
            "GIVEN_NAMES" to "Given name(s)",
            "FAMILY_NAMES" to "Family name",
            "ARTISTIC_NAME" to "Religious/artistic name",
            "ACADEMIC_TITLE" to "Doctoral degree",
            "DATE_OF_BIRTH" to "Date of birth",
            "PLACE_OF_BIRTH" to "Place of birth",
            "NATIONALITY" to "Nationality",
            "BIRTH_NAME" to "Birth name",
            "PLACE_OF_RESIDENCE" to "Address",
            "RESTRICTED_ID" to "Pseudonym",
            "PLACE_VERIFICATION" to "Address verification",
            "AGE_VERIFICATION" to "Age verification",
            "RESIDENCE_PERMIT_I" to "Auxiliary conditions"
        )
        // Only the language is compared, so a German locale for any country gets German, and every
        // other language gets English.
        return if (locale.language == Locale.GERMAN.language) labelsDe else labelsEn
    }

    private fun buildRightLabels(): Array<String>{
        val rights = collectRightNames(chat)
        // For example, with an English locale, second holding AGE_VERIFICATION and first holding
        // GIVEN_NAMES, the result is "Age verification" then "Given name(s)".
        val rightLabels = rights.mapNotNull { labels[it] }
        return rightLabels.toTypedArray()
    }

    /**
     * This returns the same array instance on every call.
     */
    fun getRightLabels(): Array<String> {
        return rightLabels
    }
}
