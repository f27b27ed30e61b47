/*
 * Opens a playlist picked from search by forwarding its id and the caller's loading, details,
 * error and notice states to openPlaylist.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.PotiPlaylist
import ru.ralrarex.app.data.PotiPlaylistDetails

/** Open a playlist by its id. */
suspend fun openPlaylistFromSearch(
    playlist: PotiPlaylist,
    detailsLoading: MutableState<Boolean>,
    details: MutableState<PotiPlaylistDetails?>,
    error: MutableState<String?>,
    notice: MutableState<String?>,
) {
    // The search results themselves are not read or changed here.
    openPlaylist(detailsLoading, details, error, notice, playlist.id)
}
