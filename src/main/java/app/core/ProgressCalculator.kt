package app.core

import eid.client2.WorkflowListener

/**
 * Turns the core's card events and protocol steps into a progress in percent for the session:
 * card found 10, PACE 40, terminal authentication 60, chip authentication 80, PAOS done 100; a card
 * timeout starts it over.
 */
class ProgressCalculator {
    interface Callbacks {
        fun onProgressChanged(progress: Int)
    }

    private var callbacks: Callbacks? = null
    private var progress = 0

    fun setCallbacks(callbacks: Callbacks?) {
        this.callbacks = callbacks
    }

    fun onCardTimeout() = report(0)

    fun onCardFound() = report(CARD_FOUND)

    fun onStateChanged(state: WorkflowListener.Progress) = report(
        when (state) {
            WorkflowListener.Progress.PACE_COMPLETED -> 40
            WorkflowListener.Progress.TA_COMPLETED -> 60
            WorkflowListener.Progress.CA_COMPLETED -> 80
            WorkflowListener.Progress.PAOS_COMPLETED -> 100
        }
    )

    private fun report(newProgress: Int) {
        if (newProgress == progress) return
        progress = newProgress
        callbacks?.onProgressChanged(newProgress)
    }

    private companion object {
        const val CARD_FOUND = 10
    }
}
