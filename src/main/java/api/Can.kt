package api

import app.callbacks.PinValidator

/** The card access number printed on the ID card: six digits. */
class Can(val digits: IntArray) {
    init {
        PinValidator.validate(digits, 6, "CAN")
    }
}
