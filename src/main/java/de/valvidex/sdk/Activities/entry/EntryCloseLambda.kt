package de.valvidex.sdk.Activities.entry

/**
 * Coroutine body that closes [viewModel].
 */
@Suppress("unused")
internal suspend fun entryClose(viewModel: EntryViewModel) {
  viewModel.close()
}
