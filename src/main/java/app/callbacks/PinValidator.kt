package app.callbacks

object PinValidator {
    /**
     * Throws IllegalArgumentException unless the value has exactly [length] entries, each a digit.
     */
    fun validate(digits: IntArray, length: Int, name: String) {
        require(digits.size == length) { "$name must have $length digits" }
        require(digits.all { it in 0..9 }) { "$name must consist of digits 0-9" }
    }
}
