/*
 * Draws one search-result row for the track at a given position in a list of tracks. The row
 * reports taps by index and long presses by track object, and the trailing plus icon reports the
 * track to the add callback. Within the row, a fixed-size note badge comes first, then a flexible
 * two-line text column, then the add icon.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.ralrarex.app.data.PotiSearchTrack
import ru.ralrarex.app.ui.theme.FmbColors

@Composable
internal fun SearchTrackItem(
    tracks: List<PotiSearchTrack>,
    index: Int,
    onPlayTrack: (Int) -> Unit,
    onAddTrack: (PotiSearchTrack) -> Unit,
    onTrackMenu: (PotiSearchTrack) -> Unit,
) {
    // The index must lie in 0 until tracks.size, otherwise this lookup throws. The caller
    // therefore owns keeping index and list in step.
    val track = tracks[index]

    // A plain tap passes the position rather than the track, so the caller can act on the
    // surrounding list, for example starting playback from that index.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(
                onLongClick = { onTrackMenu(track) },
                onClick = { onPlayTrack(index) },
            )
            .padding(horizontal = 4.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(POTI_PANEL_HI),
            contentAlignment = Alignment.Center,
        ) {
            // A null contentDescription marks the note as decorative, so accessibility services
            // skip it.
            Icon(
                imageVector = Icons.Default.MusicNote,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = FmbColors.accent,
            )
        }
        Spacer(Modifier.width(10.dp))
        // Weight 1f gives the text whatever width is left after the 38dp badge, the 10dp spacer
        // and the 36dp icon. Long titles are then ellipsized instead of pushing the add icon out
        // of the row.
        Column(
            modifier = Modifier.weight(1f),
        ) {
            Text(
                text = track.title,
                color = FmbColors.text,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // ifBlank falls back to the owner name when the playlist title is empty or whitespace
            // only. A title of "  " would therefore show ownerName.
            Text(
                text = track.playlistTitle.ifBlank { track.ownerName },
                color = FmbColors.dim,
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Clip comes before clickable so the ripple is circular. Padding comes after it, so the
        // whole 36dp circle is tappable while the glyph draws in the inner 20dp. This inner
        // clickable takes the tap, so pressing the plus adds the track instead of playing it.
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Добавить в плейлист",
            tint = FmbColors.accent,
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .clickable { onAddTrack(track) }
                .padding(8.dp),
        )
    }
}
