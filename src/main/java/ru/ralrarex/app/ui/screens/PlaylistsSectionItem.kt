/*
 * Draws the playlists section header with the playlist count, followed by an 8 dp gap before the
 * items.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.ralrarex.app.data.PotiPlaylist

/** Заголовок «ПЛЕЙЛИСТЫ». */
internal class PlaylistsSectionItem(private val playlists: List<PotiPlaylist>) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The count is the size of the list given at construction, so an empty list shows 0.
        SectionTitle("ПЛЕЙЛИСТЫ", playlists.size)
        Spacer(Modifier.height(8.dp))
    }
}
