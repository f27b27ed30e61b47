/*
 * Stores the edited email and clears any error, so an earlier message disappears as soon as the
 * user types.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class EmailDialogEmailChange(
    private val email: MutableState<String>,
    private val error: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        email.value = it
        error.value = ""
    }
}
