package de.valvidex.sdk.Activities.entry

import android.content.Intent

/** What [EntryViewModel] tells the entry activity. */
sealed class EntryEvent {
  /** The backend knows the token: open the identification activity. */
  object OpenIdentification : EntryEvent()

  /** The result [resultCode] with [data] has been delivered to the app. */
  data class ActivityResultEvent(val data: Intent?, val resultCode: Int) : EntryEvent()

  /** Finish the entry activity. */
  object Close : EntryEvent()
}
