package de.valvidex.sdk.Activities.entry

/**
 * Coroutine body that runs the cleanup of [viewModel].
 */
internal suspend fun entryCleanup(viewModel: EntryViewModel) {
  viewModel.cleanup()
}
