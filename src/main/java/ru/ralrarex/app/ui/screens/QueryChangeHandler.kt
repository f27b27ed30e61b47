/*
 * Writes each new text value into the shared query state, replacing the previous one.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class QueryChangeHandler(
    private val query: MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(text: String) {
        query.value = text
    }
}
