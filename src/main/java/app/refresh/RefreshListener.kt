package app.refresh

import de.authada.library.network.model.RefreshAddress

/**
 * The part of the backend session that the eID core reaches: after a failed core run the refresh
 * address is still called, and an error answer is expected.
 */
interface RefreshListener {
    val backend: UrlLoadingInterface
    var mobileSessionToken: String?
    fun expectRefreshAddressError(refreshAddress: RefreshAddress)
}
