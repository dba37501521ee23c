/*
 * Reads a resource by id, following references, and returns its data interpreted as a float.
 */
package de.valvidex.sdk.util

import android.content.Context
import android.util.TypedValue

class ResourceFloatReader(private val context: Context) {

    fun readFloat(id: Int): Float {
        val value = TypedValue()
        context.resources.getValue(id, value, true)
        return value.float
    }
}
