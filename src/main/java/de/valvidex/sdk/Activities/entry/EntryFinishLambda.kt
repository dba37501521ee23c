package de.valvidex.sdk.Activities.entry

/**
 * Coroutine body that closes [viewModel].
 */
internal suspend fun entryFinish(viewModel: EntryViewModel) {
  viewModel.close()
}
