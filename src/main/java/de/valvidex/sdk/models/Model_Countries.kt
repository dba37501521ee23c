/*
 * Holds a list of country entries, empty when none are given.
 */
package de.valvidex.sdk.models

data class Model_Countries(val countries: List<Model_Country> = listOf())
