package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.ralrarex.app.data.PotiPlaylist
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.ui.theme.spaceMonoFamily

/**
 * Empty-state body for a playlist with no tracks. As a LazyItemScope extension, it can only be
 * called from inside a lazy list item.
 */
@Composable
fun LazyItemScope.PlaylistDetailEmpty(playlist: PotiPlaylist, onFindTracks: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 30.dp, vertical = 26.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.Default.MusicNote, null, Modifier.size(36.dp), tint = FmbColors.dim)
        Spacer(Modifier.height(10.dp))
        // System playlists get an upload hint, others a search hint.
        Text(
            if (playlist.isSystem) "Загрузите первый трек — он появится здесь"
            else "Пока пусто. Найдите трек через поиск и добавьте его сюда",
            color = FmbColors.muted, fontSize = 13.sp, textAlign = TextAlign.Center
        )
        // The spacer sits inside this check, so no gap is left below the text when the button is
        // hidden.
        if (playlist.isMine) {
            Spacer(Modifier.height(14.dp))
            // Border comes before clickable and padding, so the outline and the tap area both wrap
            // the padded text.
            Text("НАЙТИ ТРЕКИ", color = FmbColors.accent, fontSize = 11.sp,
                fontWeight = FontWeight.Bold, fontFamily = spaceMonoFamily, letterSpacing = 0.6.sp,
                modifier = Modifier.border(1.dp, FmbColors.accent.copy(alpha = 0.6f), CircleShape)
                    .clickable(onClick = onFindTracks).padding(horizontal = 20.dp, vertical = 9.dp))
        }
    }
}
