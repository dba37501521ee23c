/*
 * Holds a transport PIN and rejects invalid digits at construction through PinValidator.
 */
package app.nfc

import app.callbacks.PinValidator

class TransportPin(
    val tpin: IntArray,
){

    init {
        // Throws from the constructor whenever PinValidator rejects the array, so no TransportPin
        // exists with unchecked digits.
        PinValidator.validate(tpin, 5, "Transport PIN")
    }

    companion object
}
