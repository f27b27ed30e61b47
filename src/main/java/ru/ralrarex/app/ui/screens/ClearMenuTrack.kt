/*
 * Returns a handler that dismisses the track menu by setting its state to null.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.PotiTrack

internal fun clearMenuTrack(menuTrackState: MutableState<PotiTrack?>): () -> Unit {
    return { menuTrackState.value = null }
}
