package ru.ralrarex.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.ralrarex.app.data.PotiPlaylist
import ru.ralrarex.app.data.PotiRepository
import ru.ralrarex.app.ui.poti.PotiDownloads

/** Home grid item: a playlist card with owner name and save toggle. */
class HomePlaylistItemWithSave(
    private val items: List<*>,
    private val isPlaying: Boolean,
    private val playingQueueId: String?,
    private val onOpen: (PotiPlaylist) -> Unit,
    private val onToggleSave: (PotiPlaylist) -> Unit,
    private val context: Context,
    private val downloadState: PotiDownloads.State,
) {
 @Composable
 operator fun invoke(scope: LazyGridItemScope, index: Int) {
   val item = items[index]
   // Throws ClassCastException if the list holds anything other than a PotiPlaylist.
   val playlist = item as PotiPlaylist
   val isCurrent = isPlaying && playingQueueId == playlist.id
   // The open action is rebuilt only when onOpen or the playlist changed, so the card keeps the
   // same lambda.
   val openAction = remember(onOpen, playlist) { { onOpen(playlist) } }
   // A blank owner name becomes null, so a whitespace-only name shows no owner.
   val ownerName = playlist.ownerName.takeIf { it.isNotBlank() }
   val toggleSaveAction = remember(onToggleSave, playlist) { { onToggleSave(playlist) } }
   PlaylistCard(
      playlist,
      isCurrent,
      openAction,
      ownerName,
      toggleSaveAction,
      PotiRepository.isPlaylistDownloaded(context, playlist.id, playlist.count),
      downloadPercent(downloadState, playlist.id),
   )
 }
}
