/*
 * Adapts CardStatusCallback to six functions, one per card event, so callers pass lambdas instead
 * of implementing the interface; the waiting-for-card one defaults to doing nothing.
 */
package app.core

import eid.client2.CardStatusCallback

/** Hands the core's card events to the given functions. */
class CoreCallbacks(
    private val onCardFound: () -> Unit,
    private val onCardLost: () -> Unit,
    private val onWrongCard: () -> Unit,
    private val onCardBlocked: () -> Unit,
    private val onCardDeactivated: () -> Unit,
    private val onWaitingForCard: () -> Unit = {},
) : CardStatusCallback {
    override fun onCardFound() = onCardFound.invoke()
    override fun onCardLost() = onCardLost.invoke()
    // Does nothing unless a handler was passed.
    override fun onWaitingForCard() = onWaitingForCard.invoke()
    override fun onWrongCard() = onWrongCard.invoke()
    override fun onCardBlocked() = onCardBlocked.invoke()
    override fun onCardDeactivated() = onCardDeactivated.invoke()
}
