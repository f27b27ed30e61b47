/*
 * Playback callback that copies each reported position in milliseconds and the playing flag into
 * shared Compose state, so readers recompose.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class NotePlaybackListener(
    private val notePositionMs: MutableState<Int>,
    private val notePlaying: MutableState<Boolean>,
) : (Int, Boolean) -> Unit {
    override fun invoke(positionMs: Int, playing: Boolean) {
        notePositionMs.value = positionMs
        notePlaying.value = playing
    }
}
