/*
 * Stacks a post's images in a column. Each image loads asynchronously and is cropped into a box
 * 120 to 360dp tall, on a panel background with a thin border.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.ui.components.resolveUrl
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * A tap hands the unresolved img.url to onOpen. resolveUrl is applied only for loading here.
 */
@Composable
internal fun PostImages(images: List<MediaItem>, onOpen: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Images appear in list order, 4dp apart. An empty list draws an empty column.
        images.forEach { img ->
            AsyncImage(
                model = resolveUrl(img.url), contentDescription = null,
                modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp, max = 360.dp)
                    .background(FmbColors.panel2).border(0.5.dp, FmbColors.border)
                    .clickable { onOpen(img.url) },
                contentScale = ContentScale.Crop
            )
        }
    }
}
