/*
 * Draws one cell of the attachment row, found by its index in the shared media list. The remove
 * button replaces that list with a copy that lacks the index, and the new value recomposes the
 * row.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.ui.theme.FmbColors

// Thumbnail of an attached media item: image preview, or a play icon for other types, plus a remove button.
internal class MediaItemCell(private val mediaState: MutableState<List<MediaItem>>) {
    /**
     * Item content for LazyListScope.items. The index must fall within the current list, since
     * mediaState.value[index] is read directly.
     */
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val item = mediaState.value[index]
        val cellModifier = Modifier
            .size(64.dp)
            .background(FmbColors.panel2)
            .border(0.5.dp, FmbColors.border)
        Box(modifier = cellModifier, contentAlignment = Alignment.TopStart) {
            when {
                // Type is matched by prefix, so "image/jpeg" and "image/png" both load the url
                // through Coil, cropped to the 64dp cell. Any other type, such as "video/mp4",
                // falls to the icon branch.
                item.type.startsWith("image/") -> {
                    AsyncImage(
                        model = item.url,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
                else -> {
                    // Non-image items get no preview frame; a centered play icon takes its place.
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Icon(
                            imageVector = Icons.Default.PlayArrow,
                            contentDescription = null,
                            tint = FmbColors.accent
                        )
                    }
                }
            }
            // Keyed on index, so the remembered action is rebuilt when a cell's position changes
            // and removal keeps pointing at the current index.
            val onRemove = remember(index) { RemoveMediaItemAction(mediaState, index) }
            // The × label sits in the top-right corner over a translucent dark background, so it
            // stays visible over the image.
            Text(
                text = "×",
                color = FmbColors.text,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .background(Color(0xCC08080C))
                    .clickable(onClick = onRemove)
                    .padding(horizontal = 5.dp)
            )
        }
    }
}
