package de.valvidex.sdk.Activities.entry

import android.content.Intent

/** What the entry activity asks of [EntryViewModel]. */
sealed class EntryAction {
  /** Runs the entry flow for the token. */
  data class Start(val token: String) : EntryAction()

  /** The identification activity returned [resultCode] with [intent]. */
  data class ActivityResultData(val resultCode: Int, val intent: Intent?) : EntryAction()

  /** The identification activity has been opened. */
  object WaitForResult : EntryAction()

  /** The result has been handed on: the entry activity may close. */
  object Finish : EntryAction()

  /** The entry activity is going away. */
  object Cleanup : EntryAction()
}
