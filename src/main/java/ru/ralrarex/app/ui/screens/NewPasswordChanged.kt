/*
 * Builds the new-password change handler, which stores the text and clears the current error
 * message.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal fun newPasswordChanged(password: MutableState<String>, error: MutableState<String>): (String) -> Unit = {
    password.value = it
    error.value = ""
}
