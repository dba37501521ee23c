package de.valvidex.sdk.Activities.entry

/**
 * Coroutine body that closes [viewModel].
 */
internal suspend fun entryNavigate(viewModel: EntryViewModel) {
  viewModel.close()
}
