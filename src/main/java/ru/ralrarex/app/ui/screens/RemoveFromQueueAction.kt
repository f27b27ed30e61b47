/*
 * Returns a handler that closes the track menu, then passes the inQueue index to
 * PotiPlayer.removeFromQueue.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.PotiTrack
import ru.ralrarex.app.ui.poti.PotiPlayer

internal fun removeFromQueueAction(inQueue: Int, menuTrackState: MutableState<PotiTrack?>): () -> Unit {
    return {
        menuTrackState.value = null
        PotiPlayer.removeFromQueue(inQueue)
    }
}
