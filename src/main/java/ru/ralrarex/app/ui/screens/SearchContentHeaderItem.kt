/*
 * Draws the header row that sits above a list of search tracks: a title with the track count and a
 * bordered label that calls onPlayAll when tapped. It keeps no state of its own, so each
 * composition reads the tracks list given at construction.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.ralrarex.app.data.PotiSearchTrack
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.ui.theme.spaceMonoFamily

internal class SearchContentHeaderItem(private val tracks: List<PotiSearchTrack>, private val onPlayAll: () -> Unit) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Spacers frame the row as a separate list item: 8 dp above it and 6 dp below it.
        Spacer(Modifier.height(8.dp))

        val data = tracks
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The count is the size of the whole list passed in, so 12 tracks gives 12 next to the
            // title.
            SectionTitle("ТРЕКИ", data.size)
            // Weight 1 takes all the row width that is left, which pushes the label to the right
            // edge.
            Spacer(Modifier.weight(1f))
            // The modifier order matters here: the clip comes before clickable so the press ripple
            // keeps the rounded corners, and the padding comes after clickable so the padded area
            // can also be tapped.
            Text(
                "СЛУШАТЬ ВСЁ",
                color = FmbColors.accent,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = spaceMonoFamily,
                letterSpacing = 0.6.sp,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .border(0.5.dp, FmbColors.accent.copy(alpha = 0.5f), RoundedCornerShape(8.dp))
                    .clickable(onClick = onPlayAll)
                    .padding(horizontal = 10.dp, vertical = 6.dp)
            )
        }
        Spacer(Modifier.height(6.dp))
    }
}
