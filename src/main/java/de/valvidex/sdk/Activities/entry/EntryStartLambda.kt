package de.valvidex.sdk.Activities.entry

/**
 * Coroutine body that starts the flow of [viewModel] with [token].
 */
internal suspend fun entryStart(
  viewModel: EntryViewModel,
  token: String,
) {
  viewModel.start(token)
}
