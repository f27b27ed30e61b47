/*
 * Creates a playlist with the given title and, on success, reloads listings, adds any queued track
 * to it and opens it. The Compose state holders are written directly, and a failed create writes
 * none of them.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.data.PotiPlaylistDetails
import ru.ralrarex.app.data.PotiRepository
import ru.ralrarex.app.data.PotiTrack

internal class CreatePlaylistCoroutine(
    private val title: String,
    private val refreshKey: MutableState<Int>,
    private val pendingAddAfterCreate: MutableState<PotiTrack?>,
    private val notice: MutableState<String?>,
    private val detailsLoading: MutableState<Boolean>,
    private val details: MutableState<PotiPlaylistDetails?>,
    private val error: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    PotiRepository.create(title).onSuccess { playlist ->
      refreshKey.value = refreshKey.value + 1
      // A track queued before the playlist existed is added right after creation
      val track = pendingAddAfterCreate.value
      // Cleared before the suspending add, so this run consumes the queued track and a later
      // create will not add it again.
      pendingAddAfterCreate.value = null
      if (track == null) {
        openPlaylist(detailsLoading, details, error, notice, playlist.id)
        return@onSuccess
      }
      // A failed add is reported instead of the success notice.
      notice.value = PotiRepository.addTrack(playlist.id, track.id).fold(
        { "Добавлено в «" + playlist.title + "»" },
        { it.message ?: "Не удалось добавить трек" },
      )
      // Both branches end by opening the new playlist by its id.
      openPlaylist(detailsLoading, details, error, notice, playlist.id)
    }
  }
}
