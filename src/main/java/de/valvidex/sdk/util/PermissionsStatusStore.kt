/*
 * Persists a single PermissionsStatus in a private SharedPreferences file, storing the status's
 * name and reading it back by that name.
 */
package de.valvidex.sdk.util

import android.content.Context
import android.content.SharedPreferences
import permission.flow.PermissionsStatus

class PermissionsStatusStore(private val context: Context) {

    private val preferences: SharedPreferences
        get() =
            context.getSharedPreferences(
                PREFERENCES_SHARED_PREFERENCE_IDNOW,
                Context.MODE_PRIVATE,
            )

    fun getPermissionsStatus(): PermissionsStatus {
        // A missing key yields null, so the result falls back to UNKNOWN until a status has been
        // saved.
        return preferences.getString(PREFERENCES_KEY_PERMISSIONS, null)?.let { PermissionsStatus.valueOf(it) }
            ?: PermissionsStatus.UNKNOWN
    }

    fun setPermissionsStatus(status: PermissionsStatus) {
        preferences.edit().apply {
            putString(PREFERENCES_KEY_PERMISSIONS, status.name)
            // commit writes synchronously, so a getPermissionsStatus call that follows sees the
            // new value.
            commit()
        }
    }

    companion object {
        private const val PREFERENCES_SHARED_PREFERENCE_IDNOW = "de.valvidex"
        private const val PREFERENCES_KEY_PERMISSIONS = "$PREFERENCES_SHARED_PREFERENCE_IDNOW.prefs.permissions_status.key"
    }
}
