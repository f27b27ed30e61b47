/*
 * Returns a handler that switches from picking a playlist to creating one. It keeps the chosen
 * track as a pending PotiTrack, closes the add target and shows the create step with an empty
 * title.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.PotiSearchTrack
import ru.ralrarex.app.data.PotiTrack

internal fun queueCreateAction(
    track: PotiSearchTrack,
    pendingAddAfterCreateState: MutableState<PotiTrack?>,
    addTrackTargetState: MutableState<PotiSearchTrack?>,
    createTitleState: MutableState<String>,
    showCreateState: MutableState<Boolean>
): () -> Unit {
    return {
        pendingAddAfterCreateState.value = PotiTrack(
            id = track.id,
            title = track.title,
            src = track.src
        )
        addTrackTargetState.value = null
        createTitleState.value = ""
        showCreateState.value = true
    }
}
