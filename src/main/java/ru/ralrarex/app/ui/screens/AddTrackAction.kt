/*
 * Builds a click handler that closes the add-to-playlist target at once, then adds the track to
 * the playlist in a coroutine.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.ralrarex.app.data.PotiPlaylist
import ru.ralrarex.app.data.PotiRepository
import ru.ralrarex.app.data.PotiSearchTrack

internal fun addTrackAction(
    scope: CoroutineScope,
    addTrackTargetState: MutableState<PotiSearchTrack?>,
    playlist: PotiPlaylist,
    track: PotiSearchTrack,
    refreshKeyState: MutableState<Int>
): () -> Unit {
    return {
        addTrackTargetState.value = null
        scope.launch {
            val result = PotiRepository.addTrack(playlist.id, track.id)
            // Only a successful add changes the counter, for example from 3 to 4. A failure
            // changes nothing.
            if (result.isSuccess) refreshKeyState.value += 1
        }
    }
}
