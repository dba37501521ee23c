package de.valvidex.sdk.Activities.entry

/**
 * Coroutine body that closes [viewModel].
 */
internal suspend fun entryDismiss(viewModel: EntryViewModel) {
  viewModel.close()
}
