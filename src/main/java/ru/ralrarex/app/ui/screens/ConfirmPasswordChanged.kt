/*
 * Builds the confirm-field change handler, which stores the typed text and clears any shown error.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal fun confirmPasswordChanged(password2: MutableState<String>, error: MutableState<String>): (String) -> Unit = {
    password2.value = it
    error.value = ""
}
