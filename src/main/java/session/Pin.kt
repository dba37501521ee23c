package session

import app.callbacks.PinValidator

/** The card holder's personal six-digit PIN. */
class Pin(val digits: IntArray) {
    init {
        PinValidator.validate(digits, 6, "PIN")
    }
}
