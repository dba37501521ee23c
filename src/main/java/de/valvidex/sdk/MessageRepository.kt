package de.valvidex.sdk

import loaders.AnimationLoader
import loaders.MessagesLoader

/**
 * Centralized access point for loading SDK configuration resources.
 *
 * This repository loads and stores two independent kinds of data:
 *
 * 1. Remote animation definitions
 * 2. Localized SDK messages (fetched or observed at runtime)
 *
 * All data is stored into [SdkConfig] for in-memory runtime use.
 */
internal object MessageRepository {

	/**
	 * Loads and stores the remote animation definitions.
	 *
	 * Nothing is loaded if [SdkConfig.remoteAnimations] is already set;
	 * otherwise the result is stored there.
	 */
	suspend fun loadRemoteAnimations() {
		if (SdkConfig.remoteAnimations == null)
			AnimationLoader.load() { SdkConfig.remoteAnimations = it }
	}

	/**
	 * Fetches SDK localization messages if none are stored yet.
	 *
	 * Depending on [clearFirst], this method either clears existing cached messages or reuses them.
	 *
	 * @param clearFirst whether to clear existing messages before fetching new ones.
	 */
	suspend fun refreshMessages(clearFirst: Boolean) {
		if (clearFirst) clearMessages()
		if (SdkConfig.extraParams == null)
			MessagesLoader.fetchMessages(::updateMessages)
	}

	/**
	 * Observes SDK localization messages if none are stored yet.
	 *
	 * Optionally clears cached messages first before attaching the observer.
	 */
	fun observeMessages(clearFirst: Boolean) {
		if (clearFirst) clearMessages()
		if (SdkConfig.extraParams == null)
			MessagesLoader.subscribeMessages(::updateMessages)
	}

	private fun clearMessages() {
		MessagesLoader.resetMessages()
		SdkConfig.extraParams = null
	}

	private fun updateMessages(data: Map<String, String>) {
		SdkConfig.extraParams = data
	}
}
