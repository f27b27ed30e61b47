package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.PotiPlaylist
import ru.ralrarex.app.data.PotiRepository
import ru.ralrarex.app.data.PotiSearchResult

/** Toggle save; on success flip the flag in the local search results and bump the refresh key. */
suspend fun toggleSavedInSearch(
    playlist: PotiPlaylist,
    searchResult: MutableState<PotiSearchResult?>,
    refreshKey: MutableState<Int>,
) {
    // Requests the opposite of the passed snapshot's saved flag.
    val ok = PotiRepository.setSaved(playlist.id, !playlist.isSaved)
    // On failure neither the results nor the key change.
    if (ok.isSuccess) {
        // A null search result stays null.
        searchResult.value =
            searchResult.value?.copy(
                playlists = searchResult.value?.playlists?.map {
                    if (it.id == playlist.id) it.copy(isSaved = !it.isSaved) else it
                } ?: emptyList(),
            )
        // For example, 3 becomes 4.
        refreshKey.value = refreshKey.value + 1
    }
}
