/*
 * Switches the screen to signup mode and clears the error text, so a message from the previous
 * mode disappears.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AuthScreenSelectSignupAction(
    private val modeDelegate: MutableState<AuthMode>,
    private val errorDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        modeDelegate.value = AuthMode.SIGNUP
        errorDelegate.value = ""
    }
}
