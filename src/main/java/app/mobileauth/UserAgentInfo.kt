/*
 * Gathers the app label and version, device maker and model, Android release and a fixed library
 * version, then formats them as a User-Agent string in toString. The private constructor leaves
 * create as the only way in, and each lookup falls back to an empty string instead of throwing.
 */
package app.mobileauth

import android.content.Context
import android.os.Build

class UserAgentInfo private constructor(private val appName: String, private val appVersion: String,
                                        private val manufacturer: String, private val model: String,
                                        private val osVersion: String, private val libraryVersion: String) {
    companion object {
        private const val LIBRARY_VERSION = "4.24.4"

        /**
         * Build fields are read once here; later changes are not reflected.
         */
        fun create(context: Context) = UserAgentInfo(
            readAppLabel(context), readVersionName(context),
            Build.MANUFACTURER ?: "", Build.MODEL ?: "", Build.VERSION.RELEASE ?: "",
            LIBRARY_VERSION
        )

        private fun readVersionName(context: Context): String {
            return try {
                // Flag 0 requests no extra package data; a null versionName becomes "".
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
            } catch (ex: Exception) {
                ""
            }
        }

        private fun readAppLabel(context: Context): String {
            return try {
                val labelResId: Int = context.applicationInfo.labelRes
                // A labelRes of 0 means there is no string resource, so the literal
                // nonLocalizedLabel is used.
                val label: CharSequence? = if (labelResId == 0) {
                    context.applicationInfo?.nonLocalizedLabel
                } else {
                    context.getString(labelResId)
                }
                label?.toString() ?: ""
            } catch (ex: Exception) {
                return ""
            }
        }
    }

    override fun toString(): String {
        // Empty fields leave gaps: all empty gives "/ ( ; Android ) AndroidAAL/" followed by the
        // library version.
        return "$appName/$appVersion ($manufacturer $model; " +
                "Android $osVersion) AndroidAAL/$libraryVersion"
    }
}
