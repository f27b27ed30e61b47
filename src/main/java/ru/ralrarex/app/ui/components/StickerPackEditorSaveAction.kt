/*
 * Checks the editor before saving: the trimmed name must be non-blank and the list non-empty, and
 * either failure sets an error instead of calling onSave.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.Sticker

private class StickerPackEditorSaveAction(private val onSave: (String, List<Sticker>) -> Unit, private val name: MutableState<String>, private val error: MutableState<String>, private val items: MutableState<List<Sticker>>) : () -> Unit {
    override fun invoke() {
        val pack = name.value.trim()
        // The name is checked first, so when both are missing only the name error shows.
        when {
            pack.isBlank() -> error.value = "Введи название пака"
            items.value.isEmpty() -> error.value = "Добавь хотя бы один стикер"
            else -> onSave(pack, items.value)
        }
    }
}
