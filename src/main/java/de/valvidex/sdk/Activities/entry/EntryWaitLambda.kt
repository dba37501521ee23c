package de.valvidex.sdk.Activities.entry

/**
 * Coroutine body that waits for the result on [viewModel].
 */
internal suspend fun entryWait(viewModel: EntryViewModel) {
  viewModel.waitForResult()
}
