/*
 * Switches the screen to login mode and clears the error text, so a message from the previous mode
 * disappears.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AuthScreenSelectLoginAction(
    private val modeDelegate: MutableState<AuthMode>,
    private val errorDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        modeDelegate.value = AuthMode.LOGIN
        errorDelegate.value = ""
    }
}
