/*
 * Stand-in for the eID library's ident-photo module (outside code, not served by a registry): the
 * two checks the session makes on the backend's document lists.
 */
package de.authada.library.identphoto

object IdentPhotoConfigValidator {
    /** The eID document type may go on to the photo step unless forbidden, and if listed when a list is given. */
    fun isEidDocTypeAllowedForIdentPhoto(accepted: List<String?>, forbidden: List<String?>, eidResultType: String?): Boolean {
        if (eidResultType == null || eidResultType in forbidden) return false
        return accepted.isEmpty() || eidResultType in accepted
    }

    /** A configuration is usable when no document is both accepted and forbidden. */
    fun isSessionConfigValid(accepted: List<String?>, forbidden: List<String?>): Boolean =
        accepted.none { it in forbidden }
}
