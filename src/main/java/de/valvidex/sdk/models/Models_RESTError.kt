package de.valvidex.sdk.models

/** One error of a REST error body: its type and the key of its text. */
data class Models_RESTError(val errorType: String? = null, val translationKey: String? = null)
