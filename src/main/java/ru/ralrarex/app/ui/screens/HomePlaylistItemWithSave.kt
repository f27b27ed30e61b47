package ru.ralrarex.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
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
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
 override fun invoke(scope: LazyGridItemScope, index: Int, composer: Composer, changedMask: Int) {
  sourceInformation(composer, "C461@19441L22:LazyGridDsl.kt#7791vq")
  var dirty = changedMask
  // Scope change bits are unknown when 0, so the composer is asked: 4 means changed, 2 means
  // unchanged.
  if (changedMask and 14 == 0) {
   dirty = dirty or (if (composer.changed(scope)) 4 else 2)
  }
  if (changedMask and 112 == 0) {
   dirty = dirty or (if (composer.changed(index)) 32 else 16)
  }
  // Re-runs the body unless the tracked inputs are all reported unchanged and the composer allows
  // skipping.
  if (dirty and 731 != 146 || !composer.skipping) {
   if (isTraceInProgress()) {
    traceEventStart(699646206, dirty, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:461)")
   }
   val item = items[index]
   // Throws ClassCastException if the list holds anything other than a PotiPlaylist.
   val playlist = item as PotiPlaylist
   composer.startReplaceableGroup(773586421)
   val isCurrent = isPlaying && playingQueueId == playlist.id
   composer.startReplaceableGroup(1548979676)
   val changed = composer.changed(onOpen)
   val value = composer.changed(playlist)
   var rememberedValue: Any? = composer.rememberedValue()
   // The open action is rebuilt only when onOpen or the playlist changed, or nothing is stored
   // yet, so the card keeps the same lambda.
   if (changed or value || rememberedValue == Composer.Empty) {
    rememberedValue = { onOpen(playlist) }
    composer.updateRememberedValue(rememberedValue)
   }
   @Suppress("UNCHECKED_CAST")
   val openAction = rememberedValue as () -> Unit
   composer.endReplaceableGroup()
   // A blank owner name becomes null, so a whitespace-only name shows no owner.
   val ownerName = playlist.ownerName.takeIf { it.isNotBlank() }
   composer.startReplaceableGroup(1548983586)
   val changed2 = composer.changed(onToggleSave)
   val value2 = composer.changed(playlist)
   var rememberedValue2: Any? = composer.rememberedValue()
   // The second remembered slot is read in the same order it is written; swapping these groups
   // would hand each action the other's stored value.
   if (changed2 or value2 || rememberedValue2 == Composer.Empty) {
    rememberedValue2 = { onToggleSave(playlist) }
    composer.updateRememberedValue(rememberedValue2)
   }
   @Suppress("UNCHECKED_CAST")
   val toggleSaveAction = rememberedValue2 as () -> Unit
   composer.endReplaceableGroup()
   PlaylistCard(
      playlist,
      isCurrent,
      openAction,
      ownerName,
      toggleSaveAction,
      PotiRepository.isPlaylistDownloaded(context, playlist.id, playlist.count),
      downloadPercent(downloadState, playlist.id),
      composer,
      0,
      0
   )
   composer.endReplaceableGroup()
   if (isTraceInProgress()) {
    traceEventEnd()
   }
  } else {
   composer.skipToGroupEnd()
  }
 }
}
