package de.valvidex.sdk.models

/**
 * errors is nullable, so callers must handle null as well as an empty list.
 */
data class Models_CallError(
    /**
     * List of any REST error
     */
    val errors: List<Models_RESTError>?
)
