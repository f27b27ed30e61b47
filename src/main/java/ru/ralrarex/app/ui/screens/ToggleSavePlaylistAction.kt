/*
 * Binds one playlist to the save-toggle callback, giving a no-argument function that passes it on.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.PotiPlaylist

internal class ToggleSavePlaylistAction(
    private val onToggleSave: (PotiPlaylist) -> Unit,
    private val playlist: PotiPlaylist,
) : () -> Unit {
    override fun invoke() = onToggleSave(playlist)
}
