/*
 * Launches the given Intent unchanged and wraps the returned result code and data Intent in an
 * ActivityResult, without any further parsing.
 */
package contracts

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult as ActivityResultData
import androidx.activity.result.contract.ActivityResultContract as ResultContract

internal class PassThroughContract: ResultContract<Intent, ActivityResultData>() {
    override fun createIntent(context: Context, input: Intent): Intent = input
    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResultData = ActivityResultData(resultCode, intent)

    companion object
}
