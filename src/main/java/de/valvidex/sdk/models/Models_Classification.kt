/*
 * Groups a country, ID type and ID subtype, each an empty string by default.
 */
package de.valvidex.sdk.models

data class Models_Classification(
    val country: String = "",
    val idType: String = "",
    val idSubtype: String = ""
)
