/*
 * Builds a map from certificate field captions to values, read from a CardInfo once per instance.
 * The captions are German for German locales and English otherwise. Missing fields become empty
 * strings and are then removed, so only fields with content appear, in the fixed order they are
 * listed. getDetails returns that same map instance.
 */
package app.auth

import eid.client2.CardInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

class CertificateDetails(private val certificateDescription: CardInfo,
                         private val locale: Locale = Locale.getDefault()
) {

    /**
     * This is computed once at construction from the CardInfo, and getDetails never rebuilds it.
     */
    private val details: HashMap<String, String> = buildDetails()

    private fun buildDetails(): HashMap<String, String> {
        // Each null field, or an empty transactionInfo Optional, maps to an empty string so that
        // the filter below can drop it.
        val detailsDe = mapOf(
            "Nutzungsbedingungen" to (certificateDescription.termsOfUsage ?: ""),
            "Diensteanbieter" to (certificateDescription.serviceProvider ?: ""),
            "URL des Diensteanbieters" to (certificateDescription.urlOfProvider ?: ""),
            "Zertifikatsaussteller" to (certificateDescription.certificateIssuer ?: ""),
            "URL des Zertifikatsausstellers" to (certificateDescription.urlOfCertificateIssuer ?: ""),
            "Transaktionszweck" to certificateDescription.transactionInfo.orElse(""),
            "Beginn der Gültigkeit des Zertifikats" to
                    (certificateDescription.effectiveDateOfCertificate?.let { formatDate(it) } ?: ""),
            "Ende der Gültigkeit des Zertifikats" to
                    (certificateDescription.expirationDateOfCertificate?.let { formatDate(it) } ?: ""),
        )
        val detailsEn = mapOf(
            "Terms of use" to (certificateDescription.termsOfUsage ?: ""),
            "Service Provider" to (certificateDescription.serviceProvider ?: ""),
            "URL of service provider" to (certificateDescription.urlOfProvider ?: ""),
            "Certificate issuer" to (certificateDescription.certificateIssuer ?: ""),
            "URL of certificate issuer" to (certificateDescription.urlOfCertificateIssuer ?: ""),
            "Transaction info" to certificateDescription.transactionInfo.orElse(""),
            "Effective date of certificate" to
                    (certificateDescription.effectiveDateOfCertificate?.let { formatDate(it) } ?: ""),
            "Expiration date of certificate" to
                    (certificateDescription.expirationDateOfCertificate?.let { formatDate(it) } ?: ""),
        )
        val details = if (locale.language == Locale.GERMAN.language) detailsDe else detailsEn
        // Copying into a LinkedHashMap keeps the listing order and still fits the HashMap return
        // type. For example, with termsOfUsage null and every other field set, the result holds
        // seven entries, starting at the service provider.
        return details.filterNot { (k, v) -> v == "" }.toMap(LinkedHashMap())
    }

    private fun formatDate(date: Date): String {
        // The pattern gives year, month and day as digits separated by hyphens. It uses the
        // default locale, not the locale field.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateFormat.format(date)
    }

    fun getDetails(): HashMap<String, String> {
        return details
    }
}
