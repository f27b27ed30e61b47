package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.PotiPlaylistDetails
import ru.ralrarex.app.data.PotiRepository

// Flips the saved flag on the server and, on success, mirrors it locally and bumps the refresh key.
internal suspend fun togglePlaylistSaved(
    value: PotiPlaylistDetails,
    detailsState: MutableState<PotiPlaylistDetails?>,
    refreshKeyState: MutableState<Int>,
) {
    val id = value.playlist.id
    val newSaved = !value.playlist.isSaved
    val result = PotiRepository.setSaved(id, newSaved)
    // On failure nothing changes locally and the refresh key is not bumped.
    if (result.isSuccess) {
        val current = detailsState.value
        // Sets the details held after the request returns to the value sent; null details stay null.
        val updated = current?.copy(playlist = current.playlist.copy(isSaved = newSaved))
        detailsState.value = updated
        refreshKeyState.value = refreshKeyState.value + 1
    }
}
