/*
 * Carries one yes-or-no consent value, which has no default and must be passed in.
 */
package de.valvidex.sdk.models

data class Models_Consent(
    val consentValue: Boolean
)
