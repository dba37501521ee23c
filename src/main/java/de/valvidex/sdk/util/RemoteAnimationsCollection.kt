/*
 * Wraps a name-to-string map; find returns null for any absent key.
 */
package de.valvidex.sdk.util

data class RemoteAnimationsCollection(val animations: Map<String, String> = emptyMap()) {

    fun find(key: String): String? = animations[key]
}
