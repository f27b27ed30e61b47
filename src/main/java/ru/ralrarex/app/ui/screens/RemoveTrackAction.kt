/*
 * Returns a handler that closes the track menu and removes the track from the menu's playlist in a
 * coroutine. On success it reloads that playlist through openPlaylist, using the given loading,
 * details, error and notice states.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.ralrarex.app.data.PotiPlaylistDetails
import ru.ralrarex.app.data.PotiRepository
import ru.ralrarex.app.data.PotiTrack

internal fun removeTrackAction(
    scope: CoroutineScope,
    menuTrackState: MutableState<PotiTrack?>,
    menuPlaylistIdState: MutableState<String>,
    track: PotiTrack,
    detailsLoadingState: MutableState<Boolean>,
    detailsState: MutableState<PotiPlaylistDetails?>,
    errorState: MutableState<String?>,
    noticeState: MutableState<String?>
): () -> Unit {
    return {
        menuTrackState.value = null
        // The id is read before launching, so the removal and the reload both use the playlist
        // current at click time, even if the state changes later.
        val playlistId = menuPlaylistIdState.value
        scope.launch {
            val result = PotiRepository.removeTrack(playlistId, track.id)
            if (result.isSuccess) {
                // Reload the playlist so the removed track disappears
                openPlaylist(
                    playlistId = playlistId,
                    detailsLoadingState = detailsLoadingState,
                    detailsState = detailsState,
                    errorState = errorState,
                    noticeState = noticeState
                )
            }
        }
    }
}
