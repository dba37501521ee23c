/*
 * Wraps one user's call quality metrics; by default both video and audio scores are zero.
 */
package de.valvidex.sdk.models

data class CallQualityMetrics(
    val user: CallUserQualityMetrics = CallUserQualityMetrics(),
)
