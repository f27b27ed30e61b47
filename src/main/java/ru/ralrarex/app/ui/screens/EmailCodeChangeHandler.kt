/*
 * Handles edits to an email code by writing each new value into shared Compose state.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class EmailCodeChangeHandler(
    private val codeState: MutableState<String>,
    private val errorState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        codeState.value = value
        // Any earlier error is cleared as soon as the code changes.
        errorState.value = ""
    }
}
