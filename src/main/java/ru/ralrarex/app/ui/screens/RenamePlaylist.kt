/*
 * Asks the repository to rename the playlist. Only on success does it patch the loaded details'
 * title and bump the refresh counter.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.PotiPlaylist
import ru.ralrarex.app.data.PotiPlaylistDetails
import ru.ralrarex.app.data.PotiRepository

internal suspend fun renamePlaylist(
    playlist: PotiPlaylist,
    title: String,
    detailsState: MutableState<PotiPlaylistDetails?>,
    refreshKeyState: MutableState<Int>
) {
    val result = PotiRepository.rename(playlist.id, title)
    if (result.isSuccess) {
        // If no details are loaded, they stay null.
        detailsState.value = detailsState.value?.let {
            it.copy(playlist = it.playlist.copy(title = title))
        }
        refreshKeyState.value += 1
    }
}
