/*
 * Three user-entry cases: allowed, disabled, or allowed except for the listed documents.
 */
package app.refresh

sealed class UserEntryPolicy {

    object AllowedUserEntry : UserEntryPolicy()

    object DisabledUserEntry : UserEntryPolicy()

    data class AllowedButForbiddenForSomeDocuments(val disableUserEntryForDocuments: List<String>) : UserEntryPolicy()

}
