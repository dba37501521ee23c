package photo

import android.app.Application
import app.document.DocumentField

/**
 * What an ident-photo step needs after the eID run: the eID document type, the accepted and
 * forbidden documents, the fields to fill and the image kinds allowed.
 */
class IdentPhotoParams(
    val eidResultType: String?,
    val acceptedDocuments: List<String?>,
    val forbiddenDocuments: List<String?>,
    val documentRequirements: List<DocumentField>,
    val documentOptions: List<String?>,
    val application: Application
)
