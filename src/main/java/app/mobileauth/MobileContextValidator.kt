/*
 * Decides whether a mobile context from the backend can be used for the configured eID access
 * type. The context's access type must equal the expected value. After that, PIN requires the
 * completion conditions to contain one of a fixed set of lists, while any other type needs only
 * some list that contains "EID". Each rejection is logged before returning false.
 */
package app.mobileauth

import org.slf4j.LoggerFactory
import de.authada.library.network.model.RestMobileContext

internal class MobileContextValidator {
  private val logger = LoggerFactory.getLogger(MobileContextValidator::class.java)

  private fun hasValidPinConditions(
    completionConditions: List<List<String>>?
  ): Boolean {
    // List equality depends on order and length, so both orders are listed, and a list such as
    // ["EID", "DOCUMENT_DATA", "DOCUMENT_IMAGES"] matches none of them.
    val validUseCases = setOf(
      listOf("EID"),
      listOf("EID", "DOCUMENT_IMAGES"),
      listOf("DOCUMENT_IMAGES", "EID"),
      listOf("DOCUMENT_DATA", "EID"),
      listOf("EID", "DOCUMENT_DATA")
    )

    // Null conditions become an empty set, which has no common element and therefore fails.
    val complConds = completionConditions?.toSet() ?: emptySet()
    val commonList = complConds.intersect(validUseCases)

    if (commonList.isNotEmpty()) {
      return true
    }

    logger.error("Invalid MobileContext: wrong completion conditions. Received conditions:$completionConditions")
    return false
  }

  private fun hasEidCondition(
    completionConditions: List<List<String>>?
  ): Boolean {
    // An extra entry does not matter here: ["DOCUMENT_DATA", "EID", "X"] passes because it
    // contains "EID".
    if (null != completionConditions) {
      for (complConds in completionConditions) {
        if (complConds.contains("EID")) {
          return true
        }
      }
    }
    logger.error("Invalid MobileContext: wrong completion conditions. Received conditions:$completionConditions")
    return false
  }

  fun isValidMobileContext(
    eidAccessType: MobileAuthenticator.Companion.EidAccessType,
    answer: RestMobileContext
  ): Boolean {
    // A missing `featureContexts` or `eid` makes this null, which never equals an enum value, so
    // the context is rejected.
    val accessTypeMatches =
      answer.featureContexts?.eid?.accessType == eidAccessType.value

    if (!accessTypeMatches) {
      val expected = eidAccessType.value
      val actual = answer.featureContexts?.eid?.accessType
      logger.error("Invalid MobileContext: Only $expected supported as eid accessType. Found: $actual")
      return false
    }

    if (eidAccessType == MobileAuthenticator.Companion.EidAccessType.PIN) {
      return hasValidPinConditions(answer.completionConditions)
    }

    return hasEidCondition(answer.completionConditions)
  }
}
