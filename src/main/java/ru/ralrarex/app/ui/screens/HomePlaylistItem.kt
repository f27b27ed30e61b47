package ru.ralrarex.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.ralrarex.app.data.PotiPlaylist
import ru.ralrarex.app.data.PotiRepository
import ru.ralrarex.app.ui.poti.PotiDownloads

/** Home grid item: a playlist card without owner name or save toggle. */
class HomePlaylistItem(
    private val items: List<*>,
    private val isPlaying: Boolean,
    private val playingQueueId: String?,
    private val onOpen: (PotiPlaylist) -> Unit,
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
   // Owner name and save toggle are both passed as null, so this card shows neither.
   PlaylistCard(
      playlist,
      isCurrent,
      openAction,
      null,
      null,
      PotiRepository.isPlaylistDownloaded(context, playlist.id, playlist.count),
      downloadPercent(downloadState, playlist.id),
   )
 }
}
