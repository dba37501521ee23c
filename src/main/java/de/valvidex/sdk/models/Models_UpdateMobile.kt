/*
 * Carries a mobile number that Gson writes and reads under the JSON key "mobile".
 */
package de.valvidex.sdk.models

import com.google.gson.annotations.SerializedName

data class Models_UpdateMobile(
    @SerializedName("mobile")
    val mobile: String
)
