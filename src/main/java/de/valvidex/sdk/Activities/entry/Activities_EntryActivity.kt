package de.valvidex.sdk.Activities.entry

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import de.valvidex.sdk.IDnowSDK
import de.valvidex.sdk.util.ActivityClassProvider
import kotlinx.coroutines.launch

/**
 * Entry into an identification, opened for its result by the app's activity through
 * [IDnowSDK.start]: [EntryViewModel] checks the token with the backend, this activity opens the
 * identification activity, and returns its result to the app.
 */
class Activities_EntryActivity : BaseActivity() {

  private lateinit var viewModel: EntryViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    viewModel = ViewModelProvider(this)[EntryViewModel::class.java]
    lifecycleScope.launch {
      viewModel.resultFlow.collect { onEvent(it) }
    }
    if (savedInstanceState == null) {
      viewModel.onAction(EntryAction.Start(IDnowSDK.getTransactionToken()))
    }
  }

  private fun onEvent(event: EntryEvent) {
    when (event) {
      EntryEvent.OpenIdentification -> {
        // The overview check, when asked for, opens the video activity and passes this request on.
        val target = if (IDnowSDK.isShowVideoOverviewCheck(this)) IDnowSDK.getCheckScreenActivity() else ActivityClassProvider.getActivityClass()
        startActivityForResult(Intent(this, target), REQUEST_IDENTIFICATION)
        viewModel.onAction(EntryAction.WaitForResult)
      }
      is EntryEvent.ActivityResultEvent -> viewModel.onAction(EntryAction.Finish)
      EntryEvent.Close -> finish()
    }
  }

  @Deprecated("Deprecated in Java")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == REQUEST_IDENTIFICATION) {
      viewModel.onAction(EntryAction.ActivityResultData(resultCode, data))
    }
  }

  override fun onResume() {
    super.onResume()
    lifecycleScope.launch { viewModel.onResumed() }
  }

  override fun onDestroy() {
    if (isFinishing) viewModel.cleanup()
    super.onDestroy()
  }

  companion object {
    const val REQUEST_IDENTIFICATION = 2222
  }
}
