/*
 * Wraps Android stored identity data, which has no default and must be passed in.
 */
package de.valvidex.sdk.models

data class Models_StoredIdentity(
    val android: StoredIdentityAndroid
)
