/*
 * Pairs video and audio stream quality for a user, each defaulting to a zero score.
 */
package de.valvidex.sdk.models

data class CallUserQualityMetrics(
    val video: CallStreamQuality = CallStreamQuality(),
    val audio: CallStreamQuality = CallStreamQuality(),
)
