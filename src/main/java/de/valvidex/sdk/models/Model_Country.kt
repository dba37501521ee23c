/*
 * Stores a country's name, dial code and code, each an empty string by default.
 */
package de.valvidex.sdk.models

data class Model_Country(val name: String = "", val dial_code: String = "", val code: String = "")
