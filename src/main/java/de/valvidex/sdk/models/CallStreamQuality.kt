/*
 * Holds one stream's quality as an integer score, zero unless set.
 */
package de.valvidex.sdk.models

data class CallStreamQuality(
    val quality: Int = 0,
)
