/*
 * Opens a playlist's details by taking only its id and handing it, with the caller's four shared
 * states, to openPlaylist.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.PotiPlaylist
import ru.ralrarex.app.data.PotiPlaylistDetails

/** Open a playlist's details by its id. */
suspend fun openPlaylistDetails(
    playlist: PotiPlaylist,
    detailsLoading: MutableState<Boolean>,
    details: MutableState<PotiPlaylistDetails?>,
    error: MutableState<String?>,
    notice: MutableState<String?>,
) {
    // Other fields of the playlist, such as isSaved, are not used here.
    openPlaylist(detailsLoading, details, error, notice, playlist.id)
}
