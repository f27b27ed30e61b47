/*
 * Returns a handler that closes the add-to-playlist target by setting its state to null.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.PotiSearchTrack

internal fun clearAddTrackTarget(addTrackTargetState: MutableState<PotiSearchTrack?>): () -> Unit {
    return { addTrackTargetState.value = null }
}
