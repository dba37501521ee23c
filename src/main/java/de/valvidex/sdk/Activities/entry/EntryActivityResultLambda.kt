/*
 * Turns a finished activity's result into the SDK's outgoing result. Codes 1 to 7 update the
 * shared IDnowSDK.RESULT_CODE, and the when block picks the extras from that shared code rather
 * than from the incoming one. Code 5 marks liveness as passed and starts again with the stored
 * transaction token. Code 7 only stores the intent and stops. Every other code delivers the
 * result, notifies ActivityNavigator, emits an event on viewModel.resultFlow and stores the intent
 * in IDnowSDK.RESULT_INTENT.
 */
package de.valvidex.sdk.Activities.entry

import android.content.Intent
import de.valvidex.sdk.IDnowSDK
import de.valvidex.sdk.SdkConfig
import de.valvidex.sdk.util.ActivityNavigator
import de.valvidex.sdk.util.Analytics
import de.valvidex.sdk.util.AppLogger

/**
 * Coroutine body that handles an activity result: it builds the result intent,
 * delivers it and emits it to [viewModel]'s result flow.
 */
internal suspend fun entryActivityResult(
  viewModel: EntryViewModel,
  result: EntryAction.ActivityResultData,
) {
  Analytics.onActivityResult()
  var resultCode = result.resultCode
  var data: Intent? = result.intent

  AppLogger.log(
    "IDNOW_EntryViewModel",
    "onActivityResult called : ${IDnowSDK.RESULT_CODE}  $resultCode",
  )
  // Codes outside 1..7, such as 0, leave the stored code untouched, so the branch below follows
  // whatever code an earlier result set.
  if (resultCode in 1..7) {
    IDnowSDK.RESULT_CODE = resultCode
    IDnowSDK.setCallFromHighCallVolumeActivity(
      false,
      IDnowSDK.getInstance().getAppContext(),
    )
  }
  val intent = Intent()
  when (IDnowSDK.RESULT_CODE) {
    2 -> {
      intent.putExtra(
        "resultDataTransactionToken",
        IDnowSDK.getTransactionToken(),
      )
      data = intent
    }

    3 -> {
      intent.putExtra(
        "resultDataError",
        IDnowSDK.getInstance().getAppContext()
          .getString(IDnowSDK.MESSAGE_USER_CANCELED),
      )
      intent.putExtra(
        "resultDataTransactionToken",
        IDnowSDK.getTransactionToken(),
      )
      // A denied camera or microphone (PermissionFlow) keeps its error code for the app.
      data?.getSerializableExtra("resultErrorCode")?.let { intent.putExtra("resultErrorCode", it) }
      data = intent
    }

    4 -> {
      intent.putExtra(
        "resultDataError",
        IDnowSDK.getInstance().getAppContext()
          .getString(IDnowSDK.MESSAGE_WRONG_TOKEN),
      )
      intent.putExtra(
        "resultDataTransactionToken",
        IDnowSDK.getTransactionToken(),
      )
      data = intent
    }

    5 -> {
      SdkConfig.isLivenessPassed = true
      try {
        IDnowSDK.getInstance()
          .start(IDnowSDK.getTransactionToken())
      } catch (e: Exception) {
        AppLogger.logError(
          "IDNOW_EntryViewModel",
          "Error starting ident video ident",
          e,
        )
      }
      data = intent
    }

    // A failure intent that already carries resultErrorCode is passed through unchanged; otherwise
    // a new intent gets the generic failure message.
    1 -> data = if (data != null &&
      data.hasExtra("resultErrorCode")
    ) {
      data
    } else {
      intent.putExtra(
        "resultDataError",
        IDnowSDK.getInstance().getAppContext()
          .getString(IDnowSDK.MESSAGE_ID_FAILED),
      )
      intent
    }

    // Every other result code is answered with the empty intent
    else -> data = intent
  }
  // Code 7 is held back: the intent is only stored, and the view model either finishes now or
  // waits until the screen resumes.
  if (IDnowSDK.RESULT_CODE == 7) {
    if (!SdkConfig.isResumed) {
      viewModel.setFinishing(true)
    } else {
      viewModel.waitForResume()
    }
    IDnowSDK.RESULT_INTENT = data
    return
  }
  // Example: an incoming code 0 after an earlier result set code 3 delivers 3 with the cancel
  // intent.
  if (resultCode == 0) {
    resultCode = IDnowSDK.RESULT_CODE
  }
  IDnowSDK.getInstance().deliverResult(resultCode, data)
  ActivityNavigator.onResultDelivered(
    IDnowSDK.getInstance().getAppContext(),
  )
  viewModel.resultFlow.emit(EntryEvent.ActivityResultEvent(data, resultCode))
  if (!SdkConfig.isSelfieMode) {
    IDnowSDK.getInstance().setCallingActivity(null)
  }
  IDnowSDK.RESULT_INTENT = data
}
