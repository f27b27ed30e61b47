/*
 * Reopens a history entry by passing only its id, with the caller's loading, details, error and
 * notice states, to openPlaylist.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.PotiPlaylistDetails
import ru.ralrarex.app.ui.poti.PotiHistory

/** Re-open a history entry by its id. */
suspend fun openHistoryEntryDetails(
    entry: PotiHistory.Entry,
    detailsLoading: MutableState<Boolean>,
    details: MutableState<PotiPlaylistDetails?>,
    error: MutableState<String?>,
    notice: MutableState<String?>,
) {
    // The four states go first, in that order, and the id last.
    openPlaylist(detailsLoading, details, error, notice, entry.id)
}
