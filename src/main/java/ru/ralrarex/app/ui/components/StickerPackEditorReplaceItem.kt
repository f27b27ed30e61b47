package ru.ralrarex.app.ui.components

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.Sticker

private class StickerPackEditorReplaceItem(private val sticker: Sticker, private val items: MutableState<List<Sticker>>, private val globalIndex: Int) : () -> Unit {
    /**
     * The given sticker goes first and the item at globalIndex is dropped; an out-of-range index
     * drops nothing and the list grows by one.
     */
    override fun invoke() {
        // Moves the sticker from globalIndex to the front of the pack.
        items.value = listOf(sticker) + items.value.filterIndexed { i, _ -> i != globalIndex }
    }
}
