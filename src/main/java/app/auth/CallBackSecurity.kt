package app.auth

import input.CanEntry
import input.PasswordEntry

/** Turns the digits the user typed into the secrets the card core takes. */
object CallBackSecurity {
    fun toPassword(digits: IntArray): PasswordEntry = PasswordEntry(digits.joinToString(""))

    fun toCan(digits: IntArray): CanEntry = CanEntry(digits.joinToString(""))

    fun toNewPin(digits: IntArray): PasswordEntry = PasswordEntry(digits.joinToString(""))
}
