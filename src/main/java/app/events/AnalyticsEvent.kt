/*
 * Value object for one analytics event, compared by category, name and value.
 */
package app.events

data class AnalyticsEvent(val category: String, val name: String, val value: String)
