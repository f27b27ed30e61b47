package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import ru.ralrarex.app.data.PotiPlaylist

/** Playlist menu: rename and delete, shown only for non-system playlists. */
internal class PlaylistDropdownContent(
    private val playlist: PotiPlaylist,
    private val onRename: () -> Unit,
    private val onDelete: () -> Unit,
) : Function3<ColumnScope, Composer, Int, Unit> {
 override fun invoke(scope: ColumnScope, composer: Composer, changedMask: Int) {
  // Re-runs the body unless the inputs are reported unchanged and the composer allows skipping.
  if (changedMask and 81 != 16 || !composer.skipping) {
   if (isTraceInProgress()) {
    traceEventStart(2080365824, changedMask, -1, "ru.ralrarex.app.ui.screens.PlaylistContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (PotiScreen.kt:2033)")
   }
   // Rename runs inside its own group so its conditional call keeps the slot layout stable across
   // recompositions.
   composer.startReplaceableGroup(-1122029036)
   if (!playlist.isSystem) {
    DropdownMenuItem(`ComposableSingletons$PotiScreenKt`.`lambda-18`, onRename, null, `ComposableSingletons$PotiScreenKt`.`lambda-19`, null, false, null, null, null, composer, 3078, 500)
   }
   composer.endReplaceableGroup()
   // System playlists get neither item, so their menu is empty.
   if (!playlist.isSystem) {
    DropdownMenuItem(`ComposableSingletons$PotiScreenKt`.`lambda-20`, onDelete, null, `ComposableSingletons$PotiScreenKt`.`lambda-21`, null, false, null, null, null, composer, 3078, 500)
   }
   if (isTraceInProgress()) {
    traceEventEnd()
   }
  } else {
   composer.skipToGroupEnd()
  }
 }
}
