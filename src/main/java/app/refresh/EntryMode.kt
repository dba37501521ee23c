package app.refresh

/** Whether defect eID fields may be uploaded, and whether the user enters them. */
enum class EntryMode {
    WITH_USER_ENTRY,
    WITHOUT_USER_ENTRY,
    DISABLED
}
