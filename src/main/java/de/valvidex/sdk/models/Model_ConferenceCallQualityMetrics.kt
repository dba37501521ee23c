/*
 * Top of a nested chain: conference metrics hold call metrics, which hold user metrics, which hold
 * video and audio scores.
 */
package de.valvidex.sdk.models

data class Model_ConferenceCallQualityMetrics(
    val callQuality: CallQualityMetrics = CallQualityMetrics(),
)
