/*
 * Writes each new input text straight into textState, replacing the previous value.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

class SupportTextChange(
    private val textState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        textState.value = text
    }
}
