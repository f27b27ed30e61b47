/*
 * Stores each edit of the pack name and clears the error, so a validation message goes away once
 * the user types.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.runtime.MutableState

private class StickerPackEditorNameChanged(private val name: MutableState<String>, private val error: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        name.value = text
        error.value = ""
    }
}
