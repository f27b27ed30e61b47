/*
 * Click handler that closes the video note player by resetting every shared player state to its
 * idle value.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ClosePlayerAction(
    private val activeVideoNoteId: MutableState<String?>,
    private val noteMinimized: MutableState<Boolean>,
    private val notePlaying: MutableState<Boolean>,
    private val notePositionMs: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        activeVideoNoteId.value = null
        noteMinimized.value = false
        // Clearing playing and position keeps a note opened later from inheriting this note's
        // state.
        notePlaying.value = false
        notePositionMs.value = 0
    }
}
