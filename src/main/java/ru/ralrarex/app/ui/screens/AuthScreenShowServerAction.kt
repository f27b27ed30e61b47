/*
 * Sets the shared show-server flag to true; this class never resets it to false.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AuthScreenShowServerAction(private val showServerDelegate: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showServerDelegate.value = true
    }
}
