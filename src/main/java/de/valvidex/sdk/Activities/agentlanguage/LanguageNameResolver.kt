/*
 * Turns a language code into a display name. It looks up the SDK string keyed by the upper-cased
 * code and falls back to the platform locale's name when that lookup returns empty.
 */
package de.valvidex.sdk.Activities.agentlanguage

import android.content.Context
import de.valvidex.sdk.ResourceIdsPrimary
import de.valvidex.sdk.util.SdkStrings
import java.util.Locale

abstract class LanguageNameResolver {
    companion object {
        fun resolveDisplayName(context: Context, code: String): String {
            // For code "de" the key is js.languages.DE.
            val messageKey = "js.languages.${code.uppercase(Locale.getDefault())}"
            return SdkStrings.getStringWithDefault(context, messageKey, ResourceIdsPrimary.defaultLanguageName)
                .ifEmpty { Locale(code).displayName }
        }
    }
}
