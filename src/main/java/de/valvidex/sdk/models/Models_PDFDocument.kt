package de.valvidex.sdk.models

/** A document of the identification that the user can open: its name and the hash shown with it. */
data class Models_PDFDocument(val name: String = "", val displayHash: String = "")
