/*
 * Scrolls the chat list to the active video note's message in a coroutine, then un-minimizes the
 * player.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.ralrarex.app.data.Message

internal class ScrollToPlayingNoteAction(
    private val scope: CoroutineScope,
    private val activeVideoNoteId: MutableState<String?>,
    private val messages: List<Message>,
    private val listState: LazyListState,
    private val noteMinimized: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val id = activeVideoNoteId.value
        if (id != null) {
            val index = messageIndex(messages, id)
            // A negative index skips the scroll; launch lets this plain handler call the
            // suspending scrollToItem.
            if (index >= 0) scope.launch { listState.scrollToItem(index) }
        }
        // Runs even with no active id or no matching message.
        noteMinimized.value = false
    }
}
