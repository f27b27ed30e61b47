package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.PotiPlaylistDetails
import ru.ralrarex.app.data.PotiRepository
import ru.ralrarex.app.data.PotiTrack

internal class AddTrackToPlaylistAction(
    private val title: String,
    private val refreshKey: androidx.compose.runtime.MutableState<Int>,
    private val pendingAddAfterCreate: androidx.compose.runtime.MutableState<PotiTrack?>,
    private val notice: androidx.compose.runtime.MutableState<String?>,
    private val detailsLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val details: androidx.compose.runtime.MutableState<PotiPlaylistDetails?>,
    private val error: androidx.compose.runtime.MutableState<String?>
) : suspend (kotlinx.coroutines.CoroutineScope) -> kotlin.Unit {
  override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
    // Only a successful create bumps refreshKey and opens the playlist. On failure nothing here
    // changes.
    PotiRepository.create(title).onSuccess { playlist ->
      refreshKey.value = refreshKey.value + 1
      // A track queued before the playlist existed is added right after creation
      val track = pendingAddAfterCreate.value
      // Cleared before addTrack so the same queued track is not added again by a later create.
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
      openPlaylist(detailsLoading, details, error, notice, playlist.id)
    }
  }
}
