/*
 * Reports whether the active video note's list item is laid out on screen now, matched by item
 * key.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

internal class VideoNoteVisibleCheck(
    private val listState: LazyListState,
    private val activeVideoNoteId: MutableState<String?>,
) : () -> Boolean {
    override fun invoke(): Boolean {
        // With no active note, the result is false.
        val id = activeVideoNoteId.value ?: return false
        val visible = listState.layoutInfo.visibleItemsInfo
        return visible.any { it.key == id }
    }
}
