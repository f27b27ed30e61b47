/*
 * Forwards a raw id unchanged, with no trimming or checks, to openPlaylist along with the caller's
 * four states.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.PotiPlaylistDetails

/** Open a playlist given a raw ID. */
suspend fun openPlaylistById(
    id: String,
    detailsLoading: MutableState<Boolean>,
    details: MutableState<PotiPlaylistDetails?>,
    error: MutableState<String?>,
    notice: MutableState<String?>,
) {
    // An empty id is passed through as is.
    openPlaylist(detailsLoading, details, error, notice, id)
}
