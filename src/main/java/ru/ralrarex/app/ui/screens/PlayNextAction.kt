/*
 * Returns a handler that first clears the track menu state, then hands the context and track to
 * PotiPlayer.playNext.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.PotiTrack
import ru.ralrarex.app.ui.poti.PotiPlayer

internal fun playNextAction(
    context: Context,
    track: PotiTrack,
    menuTrackState: MutableState<PotiTrack?>
): () -> Unit {
    return {
        menuTrackState.value = null
        PotiPlayer.playNext(context, track)
    }
}
