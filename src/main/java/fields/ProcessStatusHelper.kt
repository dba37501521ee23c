package fields

import app.callbacks.AdditionalField

/**
 * Which personal data the eID run could not deliver and the user has to add. The core reports
 * flags (bit 0: birth name, bit 1: nationality); only German documents carry both fields.
 */
class ProcessStatusHelper {
    companion object {
        enum class AdditionalDataStatus {
            NONE,
            BIRTH_NAME,
            NATIONALITY,
            BIRTH_NAME_AND_NATIONALITY
        }

        fun determineStatus(additionalDataFlags: Int?, eidResultType: String?): AdditionalDataStatus {
            val flags = additionalDataFlags ?: 0
            val birthName = flags and 1 != 0
            val nationality = flags and 2 != 0
            return when {
                birthName && nationality -> AdditionalDataStatus.BIRTH_NAME_AND_NATIONALITY
                birthName -> AdditionalDataStatus.BIRTH_NAME
                nationality -> AdditionalDataStatus.NATIONALITY
                else -> AdditionalDataStatus.NONE
            }
        }

        fun requiredFields(status: AdditionalDataStatus): AdditionalField = when (status) {
            AdditionalDataStatus.BIRTH_NAME -> AdditionalField.BIRTH_NAME
            AdditionalDataStatus.NATIONALITY -> AdditionalField.NATIONALITY
            else -> AdditionalField.BIRTH_NAME_AND_NATIONALITY
        }
    }
}
