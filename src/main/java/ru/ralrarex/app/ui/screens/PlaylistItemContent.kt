/*
 * Draws the detail list of a playlist inside a lazy list: an empty-state block, and one row per
 * track. The empty block picks its text from whether the playlist is a system one. The find-tracks
 * button appears only when isMine is set. A track row is highlighted only when the player is on
 * this playlist and on this row's index. Tap sends the row index to onPlay, while long tap and the
 * trailing icon both pass the track to onTrackMenu.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.ralrarex.app.data.PotiPlaylist
import ru.ralrarex.app.data.PotiRepository
import ru.ralrarex.app.data.PotiTrack
import ru.ralrarex.app.ui.poti.PotiPlayer
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.ui.theme.spaceMonoFamily

@Composable
fun LazyItemScope.PlaylistDetailEmpty(playlist: PotiPlaylist, onFindTracks: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 30.dp, vertical = 26.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.Default.MusicNote, null, Modifier.size(36.dp), tint = FmbColors.dim)
        Spacer(Modifier.height(10.dp))
        // isSystem is checked alone, so a playlist that is both system and mine shows the upload
        // hint together with the find-tracks button.
        Text(
            if (playlist.isSystem) "Загрузите первый трек — он появится здесь"
            else "Пока пусто. Найдите трек через поиск и добавьте его сюда",
            color = FmbColors.muted, fontSize = 13.sp, textAlign = TextAlign.Center
        )
        if (playlist.isMine) {
            Spacer(Modifier.height(14.dp))
            // Modifier order matters here: the border is drawn first, then clickable, then
            // padding, so the whole padded pill is the touch target.
            Text("НАЙТИ ТРЕКИ", color = FmbColors.accent, fontSize = 11.sp,
                fontWeight = FontWeight.Bold, fontFamily = spaceMonoFamily, letterSpacing = 0.6.sp,
                modifier = Modifier.border(1.dp, FmbColors.accent.copy(alpha = 0.6f), CircleShape)
                    .clickable(onClick = onFindTracks).padding(horizontal = 20.dp, vertical = 9.dp))
        }
    }
}

// One row of the playlist: tap plays the track, long tap or the trailing icon opens the track menu.
@Composable
internal fun LazyItemScope.PlaylistItemContent(
    items: List<PotiTrack>,
    isPlayingThis: Boolean,
    playerState: PotiPlayer.State,
    onTrackMenu: (PotiTrack) -> Unit,
    onPlay: (Int) -> Unit,
    context: Context,
    playlist: PotiPlaylist,
    i: Int,
) {
    // i must be a valid index into items, or this throws IndexOutOfBoundsException.
    val track = items[i]
    // The index alone is not enough, because the player may sit at the same index in another
    // playlist. For example, if the player is at index 3 elsewhere, isPlayingThis is false and row
    // 3 here stays plain.
    val isPlaying = isPlayingThis && playerState.index == i
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isPlaying) Color(0x22B77EFF) else Color.Transparent)
            .combinedClickable(
                onLongClick = remember(onTrackMenu, track) { { onTrackMenu(track) } },
                onClick = remember(onPlay, i) { { onPlay(i) } },
            )
            .padding(start = 16.dp, top = 11.dp, end = 8.dp, bottom = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 28dp slot keeps titles aligned whether it shows the number or the equalizer
        // icon. The number is 1-based, so i = 0 shows "1".
        Box(Modifier.width(28.dp), contentAlignment = Alignment.CenterStart) {
            if (isPlaying) {
                Icon(Icons.Default.GraphicEq, null, modifier = Modifier.size(16.dp), tint = FmbColors.accent)
            } else {
                Text(
                    text = (i + 1).toString(),
                    color = FmbColors.dim,
                    fontSize = 12.sp,
                    fontFamily = spaceMonoFamily,
                )
            }
        }
        // weight(1f) gives the text column the remaining width, so long titles ellipsize instead
        // of pushing the menu icon off the row.
        Column(Modifier.weight(1f)) {
            Text(
                text = track.title,
                color = if (isPlaying) FmbColors.accent else FmbColors.text,
                fontSize = 14.sp,
                fontWeight = if (isPlaying) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The file lookup runs on every composition of the row. A non-null path means a local
            // copy exists and the label reads "офлайн"; otherwise the playlist title is shown.
            val sub = if (PotiRepository.localTrackPath(context, playlist.id, track.id) != null) {
                "офлайн"
            } else {
                playlist.title
            }
            Text(
                text = sub,
                color = FmbColors.dim,
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Same action as a long press. The box is 34dp and padding takes 9dp per side, so the icon
        // is drawn at 16dp inside a 34dp circular touch area.
        Icon(
            Icons.Default.MoreVert,
            "Действия с треком",
            modifier = Modifier
                .size(34.dp)
                .clip(CircleShape)
                .clickable(onClick = remember(onTrackMenu, track) { { onTrackMenu(track) } })
                .padding(9.dp),
            tint = FmbColors.dim,
        )
    }
}
