/*
 * Binds one playlist to the open callback, giving a no-argument function that passes it on.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.PotiPlaylist

internal class OpenPlaylistAction(
    private val onOpenPlaylist: (PotiPlaylist) -> Unit,
    private val playlist: PotiPlaylist,
) : () -> Unit {
    override fun invoke() = onOpenPlaylist(playlist)
}
