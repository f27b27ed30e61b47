/*
 * Removes the sticker at globalIndex by filtering into a new list; an out-of-range index leaves
 * the contents unchanged.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.Sticker

private class StickerPackEditorRemoveItem(private val items: MutableState<List<Sticker>>, private val globalIndex: Int) : () -> Unit {
    override fun invoke() {
        items.value = items.value.filterIndexed { i, _ -> i != globalIndex }
    }
}
