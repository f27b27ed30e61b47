/*
 * Starts a video note when invoked: it first ends voice playback and clears its state, then points
 * the shared note state at this message, playing from position zero.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import ru.ralrarex.app.data.Message

internal class PlayVideoNoteAction(
    private val voicePlayback: SnapshotStateMap<String, Float>,
    private val message: Message,
    private val listenedNotes: SnapshotStateList<String>,
    private val playingIdDelegate: MutableState<String?>,
    private val activeVideoNoteIdDelegate: MutableState<String?>,
    private val noteUrlDelegate: MutableState<String?>,
    private val notePositionMsDelegate: MutableState<Int>,
    private val notePlayingDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        stopVoicePlayback()
        playingIdDelegate.value = null
        voicePlayback.clear()
        activeVideoNoteIdDelegate.value = message.id
        // A message with no media gets an empty URL rather than null.
        noteUrlDelegate.value = message.media.firstOrNull()?.url ?: ""
        notePositionMsDelegate.value = 0
        notePlayingDelegate.value = true
        // The contains check keeps each id in the listened list at most once.
        if (!listenedNotes.contains(message.id)) listenedNotes.add(message.id)
    }
}
