/*
 * Holds a list of agreement strings, which has no default and must be passed in.
 */
package de.valvidex.sdk.models

data class StoredIdentityAndroid(
    val agreements: List<String>
)
