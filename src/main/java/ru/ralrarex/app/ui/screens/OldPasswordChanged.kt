/*
 * Builds the old-password change handler, which stores the input and clears any error while
 * typing.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal fun oldPasswordChanged(oldPassword: MutableState<String>, error: MutableState<String>): (String) -> Unit = {
    oldPassword.value = it
    error.value = ""
}
