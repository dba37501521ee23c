package app.callback

object CallbackUtils {
    /** Overwrites the PIN digits once they are no longer needed. */
    fun clear(digits: IntArray) = digits.fill(0)
}
