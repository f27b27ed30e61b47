/*
 * Fills a dropdown column with entries for one playlist, wiring the caller's rename and delete
 * callbacks directly as click handlers; it keeps no state of its own.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import ru.ralrarex.app.data.PotiPlaylist

/** Playlist menu: rename and delete, shown only for non-system playlists. */
internal class PlaylistDropdownContent(
    private val playlist: PotiPlaylist,
    private val onRename: () -> Unit,
    private val onDelete: () -> Unit,
) {
 @Composable
 operator fun invoke(scope: ColumnScope) {
   // Each entry checks isSystem separately, so a system playlist gets an empty menu.
   if (!playlist.isSystem) {
    DropdownMenuItem(text = { PotiRenameItemText() }, onClick = onRename, leadingIcon = { PotiRenameItemIcon() })
   }
   if (!playlist.isSystem) {
    DropdownMenuItem(text = { PotiDeleteItemText() }, onClick = onDelete, leadingIcon = { PotiDeleteItemIcon() })
   }
 }
}
