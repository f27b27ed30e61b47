/*
 * Callback for string input that discards every value it receives.
 */
package ru.ralrarex.app.ui.screens

internal object IgnoreStringCallback : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
