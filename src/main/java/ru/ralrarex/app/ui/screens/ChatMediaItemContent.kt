/*
 * Draws one 72 dp tile for the pending chat attachment at a given list position and picks its
 * preview from the entry. Images get an async-loaded picture, `video/` and `audio/` MIME types get
 * player tiles, and anything else gets a file tile. Overlaid controls remove the entry and, for
 * images only, start cropping. The class holds shared `MutableState` holders and passes them to
 * the action objects that each tap runs.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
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
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.ui.components.resolveUrl
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * One instance serves every tile, so all tiles share the same pending list, viewer, player, error,
 * crop and busy state.
 */
internal class ChatMediaItemContent(
    private val pendingMedia: MutableState<List<PendingChatMedia>>,
    private val viewer: MutableState<String?>,
    private val playerUrl: MutableState<String?>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val error: MutableState<String>,
    private val cropIndex: MutableState<Int>,
    private val busy: MutableState<Boolean>
) {
/**
 * `index` must be within `pendingMedia.value`, or the list lookup throws.
 */
@Composable operator fun invoke(
    item: LazyItemScope,
    index: Int
) {
    // Reading `.value` inside the composable makes the tile recompose whenever the pending list is
    // replaced.
    val media = pendingMedia.value[index]
    Box(
        Modifier.size(72.dp).background(FmbColors.bg).border(0.5.dp, FmbColors.border)
    ) {
        // The `image` flag is checked before the MIME type, so an entry flagged as an image always
        // renders as a picture, whatever its type.
        if (media.image) {
            // A non-null local `uri` is shown directly; otherwise the item's `url` goes through
            // `resolveUrl`.
            AsyncImage(
                media.uri ?: resolveUrl(media.item.url),
                null,
                Modifier.fillMaxSize().clickable(onClick = ViewAttachmentAction(media, viewer)),
                contentScale = ContentScale.Crop
            )
        } else if (media.item.type.startsWith("video/")) {
            Box(
                Modifier.fillMaxSize().background(FmbColors.panel)
                    .clickable(onClick = PlayAttachmentAction(media, playerUrl)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.PlayArrow,
                    "Видео",
                    tint = FmbColors.accent,
                    modifier = Modifier.size(26.dp)
                )
            }
        } else if (media.item.type.startsWith("audio/")) {
            Box(
                Modifier.fillMaxSize().background(FmbColors.panel)
                    .clickable(onClick = ReplayAttachmentAction(media, playerUrl)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    "АУДИО",
                    color = FmbColors.accent,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        } else {
            // Any other type, including an empty one, falls through to here, and the open action
            // reports failures into `error`.
            Box(
                Modifier.fillMaxSize().background(FmbColors.panel)
                    .clickable(onClick = OpenAttachmentAction(media, scope, context, error)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    "ФАЙЛ",
                    color = FmbColors.accent,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
        // The remove badge comes after the preview in the `Box`, so it draws on top at the top-end
        // corner and takes taps there.
        Text(
            "×",
            color = FmbColors.text,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.align(Alignment.TopEnd).background(Color(0xCC08080C))
                .clickable(onClick = remember(index) { RemoveAttachmentAction(pendingMedia, index) }).padding(horizontal = 6.dp, vertical = 1.dp)
        )
        // The crop control appears only for images; its action gets `cropIndex` and `busy` along
        // with the list.
        if (media.image) Icon(
            Icons.Default.Edit,
            "Обрезать",
            tint = FmbColors.text,
            modifier = Modifier.align(Alignment.BottomStart).background(Color(0xCC08080C))
                .clickable(onClick = CropAttachmentAction(index, scope, pendingMedia, cropIndex, context, busy, error))
                .padding(3.dp).size(15.dp)
        )
    }
}
}
