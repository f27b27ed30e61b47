/*
 * Renders one row of the playback queue, found by index in the track list. The row compares its
 * index with the player state's current index. The current track gets a tinted background, an
 * equalizer icon and a bold accent title. Other tracks show their 1-based position in the dim
 * colour. Tapping any row passes its index to the selection callback.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.ralrarex.app.data.PotiTrack
import ru.ralrarex.app.ui.poti.PotiPlayer
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.ui.theme.spaceMonoFamily

/** Трек очереди: выбранный — акцентный цвет и иконка эквалайзера; остальные — номер (dim). */
class QueueSheetItem(
    private val items: List<PotiTrack>,
    private val state: PotiPlayer.State,
    private val onSelect: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Throws if i is outside items, so callers must pass an index within the list.
        val t = items[i]
        // At most one row matches state.index, and none does if that index lies outside the list.
        val cur = i == state.index
        // Remembering the lambda keyed on onSelect and i keeps the same click handler across
        // recompositions until either changes.
        val onSelectTrack: () -> Unit = remember(onSelect, i) { { onSelect(i) } }
        androidx.compose.foundation.layout.Row(
            Modifier.fillMaxWidth()
                .background(if (cur) Color(0x1AB77EFF) else Color.Transparent)
                .clickable(onClick = onSelectTrack)
                .padding(horizontal = 18.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A fixed 26 dp slot keeps titles aligned whether it holds the icon or a number; index
            // 0 shows "1".
            Box(Modifier.width(26.dp)) {
                if (cur) Icon(Icons.Default.GraphicEq, null, Modifier.size(15.dp), tint = FmbColors.accent)
                else Text("${i + 1}", color = FmbColors.dim, fontSize = 11.sp, fontFamily = spaceMonoFamily)
            }
            // Weight 1f gives the title the rest of the row, and long titles are cut to one line
            // with an ellipsis.
            Text(t.title, Modifier.weight(1f),
                color = if (cur) FmbColors.accent else FmbColors.text, fontSize = 13.sp,
                fontWeight = if (cur) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
