/*
 * Stores the edited username text verbatim, without trimming, and clears the error; trimming
 * happens only at submit.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AuthScreenUsernameChanged(
    private val usernameDelegate: MutableState<String>,
    private val errorDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        usernameDelegate.value = it
        errorDelegate.value = ""
    }
}
