/*
 * Callback that copies the playback position and playing flag into shared note state.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.Message

internal class VideoNoteProgressUpdater(
    private val message: Message,
    private val activeVideoNoteId: MutableState<String?>,
    private val notePositionMs: MutableState<Int>,
    private val notePlaying: MutableState<Boolean>
) : (Int, Boolean) -> Unit {
    override fun invoke(positionMs: Int, playing: Boolean) {
        // Updates apply only while this message is the active note, so reports from any other note
        // are dropped.
        if (activeVideoNoteId.value == message.id) {
            notePositionMs.value = positionMs
            notePlaying.value = playing
        }
    }
}
