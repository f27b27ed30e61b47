/*
 * Opens an uploaded playlist by reading only its id and passing it, with the caller's four states,
 * to openPlaylist.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.PotiPlaylist
import ru.ralrarex.app.data.PotiPlaylistDetails

/** Open an uploaded playlist by its id. */
suspend fun openUploadedPlaylist(
    uploaded: PotiPlaylist,
    detailsLoading: MutableState<Boolean>,
    details: MutableState<PotiPlaylistDetails?>,
    error: MutableState<String?>,
    notice: MutableState<String?>,
) {
    // The same states are shared with the other open helpers.
    openPlaylist(detailsLoading, details, error, notice, uploaded.id)
}
