/*
 * Appends one sticker by assigning a new list, so the MutableState change is observed.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.Sticker

private class StickerPackEditorAppendItem(private val sticker: Sticker, private val items: MutableState<List<Sticker>>) : () -> Unit {
    override fun invoke() {
        items.value = items.value + sticker
    }
}
