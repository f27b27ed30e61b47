/*
 * Returns a handler that closes the track menu and opens the add-to-playlist target, copying the
 * track's id, title and src into a new PotiSearchTrack.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.PotiSearchTrack
import ru.ralrarex.app.data.PotiTrack

internal fun openAddToPlaylist(
    track: PotiTrack,
    menuTrackState: MutableState<PotiTrack?>,
    addTrackTargetState: MutableState<PotiSearchTrack?>
): () -> Unit {
    return {
        menuTrackState.value = null
        addTrackTargetState.value = PotiSearchTrack(track.id, track.title, track.src)
    }
}
