/*
 * Handles edits to the confirmation password field by storing the new text verbatim and clearing
 * the shared error message.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AuthScreenPassword2Changed(
    private val password2Delegate: MutableState<String>,
    private val errorDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        password2Delegate.value = it
        errorDelegate.value = ""
    }
}
