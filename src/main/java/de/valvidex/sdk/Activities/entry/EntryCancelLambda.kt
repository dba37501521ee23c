package de.valvidex.sdk.Activities.entry

/**
 * Coroutine body that closes [viewModel].
 */
@Suppress("unused")
internal suspend fun entryCancel(viewModel: EntryViewModel) {
  viewModel.close()
}
