package permission.flow

/** What the user answered to the SDK's runtime permission prompts. */
enum class PermissionsStatus {
    UNKNOWN,
    GRANTED,
    DENIED_CAN_ASK_AGAIN,
    DENIED_PERMANENTLY,
}
