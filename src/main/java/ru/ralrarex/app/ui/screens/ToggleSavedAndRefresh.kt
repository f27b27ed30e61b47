/*
 * Asks the repository to flip a playlist's saved flag and bumps the shared refresh counter only
 * when that call succeeds.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.PotiPlaylist
import ru.ralrarex.app.data.PotiRepository

/** Toggle save then bump the refresh key. */
suspend fun toggleSavedAndRefresh(
    playlist: PotiPlaylist,
    refreshKey: MutableState<Int>,
) {
    // The requested value is the inverse of isSaved as passed in, so true becomes false.
    val ok = PotiRepository.setSaved(playlist.id, !playlist.isSaved)
    // On failure the counter stays put; on success 3 becomes 4.
    if (ok.isSuccess) refreshKey.value = refreshKey.value + 1
}
