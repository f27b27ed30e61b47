/*
 * Click action that removes the media entry at a fixed position by assigning a filtered copy of
 * the list. For example, index 1 on [a, b, c] gives [a, c].
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.MediaItem

private class RemoveMediaAction(
    private val media: MutableState<List<MediaItem>>,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        media.value = media.value.filterIndexed { i, _ -> i != index }
    }
}
