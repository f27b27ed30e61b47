package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

// Receives whether the active video note is visible in the list; minimizes the player when it is not.
internal class NoteMinimizedCollector(
    private val activeVideoNoteId: MutableState<String?>,
    private val noteMinimized: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Minimized only while a note is active and scrolled out of view; otherwise expanded.
        noteMinimized.value = activeVideoNoteId.value != null && !value
    }
}
