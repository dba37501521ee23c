package de.valvidex.sdk.Activities.entry

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.valvidex.sdk.IDnowSDK
import de.valvidex.sdk.MessageRepository
import de.valvidex.sdk.models.Models_Customer
import de.valvidex.sdk.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import loaders.apiService
import retrofit2.Call
import retrofit2.Response
import java.io.IOException

/**
 * Runs the entry into an identification: loads the server's texts and animations, asks the
 * backend for the identification of the token, has the identification activity opened, and hands
 * its result to the app. The coroutine bodies are the Entry*Lambda files.
 */
class EntryViewModel : ViewModel() {

  /** Events for the entry activity. */
  val resultFlow = MutableSharedFlow<EntryEvent>(extraBufferCapacity = 16)

  private var waitingForResult = false
  private var waitingForResume = false
  private var customerCall: Call<Models_Customer>? = null

  fun onAction(action: EntryAction) {
    viewModelScope.launch {
      when (action) {
        is EntryAction.Start -> if (!waitingForResult) entryStart(this@EntryViewModel, action.token)
        is EntryAction.ActivityResultData -> entryActivityResult(this@EntryViewModel, action)
        EntryAction.WaitForResult -> entryWait(this@EntryViewModel)
        EntryAction.Finish -> entryFinish(this@EntryViewModel)
        EntryAction.Cleanup -> entryCleanup(this@EntryViewModel)
      }
    }
  }

  /**
   * Known token: the identification's settings from the answer are applied and the
   * identification activity is opened. Unknown token (4xx): the wrong-token
   * result (4). Any other failure: identification failed (1).
   */
  suspend fun start(token: String) {
    MessageRepository.refreshMessages(false)
    MessageRepository.loadRemoteAnimations()
    val call = apiService().getCustomer(token, IDnowSDK.getCompanyId())
    customerCall = call
    val response: Response<Models_Customer>? = withContext(Dispatchers.IO) {
      try {
        call.execute()
      } catch (e: IOException) {
        AppLogger.logError("IDNOW_EntryViewModel", "Fetching the identification failed", e)
        null
      }
    }
    when {
      response != null && response.isSuccessful -> {
        response.body()?.applySettings()
        resultFlow.emit(EntryEvent.OpenIdentification)
      }
      response != null && response.code() in 400..499 ->
        entryActivityResult(this, EntryAction.ActivityResultData(4, null))
      else -> entryActivityResult(this, EntryAction.ActivityResultData(1, null))
    }
  }

  fun waitForResult() {
    waitingForResult = true
  }

  /** Finishes at the entry activity's next resume. */
  fun waitForResume() {
    waitingForResume = true
  }

  suspend fun setFinishing(finishing: Boolean) {
    if (finishing) close()
  }

  suspend fun onResumed() {
    if (waitingForResume) {
      waitingForResume = false
      close()
    }
  }

  suspend fun close() {
    waitingForResult = false
    resultFlow.emit(EntryEvent.Close)
  }

  /** Stops the backend call still running. */
  fun cleanup() {
    customerCall?.cancel()
  }
}
