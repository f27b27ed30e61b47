/*
 * Shows the full-screen player as a dialog built from the playback state in PotiPlayer.state. The
 * controls act through PotiPlayer calls, the ExoPlayer it hands out, or small callback objects.
 * The only local state is a remembered float cell, which three vertical-drag callbacks share to
 * decide on closing, and a flag that opens QueueSheet inside the same dialog. PotiPlayPauseButton
 * takes its size as a parameter. potiTime formats the millisecond counters under the seek bar.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlin.jvm.internal.Ref
import ru.ralrarex.app.ui.poti.PotiPlayer
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.ui.theme.spaceMonoFamily

/**
 * Полноэкранный плеер: обложка, перемотка тапом и протяжкой по полосе, перемешивание, повтор,
 * предыдущий/следующий. Свайп вниз больше чем на 120 px закрывает его.
 */
@Composable
internal fun FullPotiPlayer(onClose: () -> Unit) {
    val context = LocalContext.current
    val state = PotiPlayer.state
    val track = state.current
    // A plain Ref.FloatRef, not Compose state, so writing the drag total on every move causes no
    // recomposition. remember keeps the same cell across recompositions, so drag start, each move
    // and drag end all see one value.
    val total = remember { Ref.FloatRef() }
    // Not keyed, so the queue sheet stays open when the track changes underneath it.
    var showQueue by remember { mutableStateOf(false) }
    // usePlatformDefaultWidth = false lets the column fill the whole screen instead of the
    // platform's narrow dialog width. A system dismiss calls onClose, just as the collapse button
    // does.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            Modifier.fillMaxSize()
                .background(FmbColors.bg)
                .pointerInput(onClose) {
                    // The drag start, each vertical move and the drag end all receive the same
                    // total cell, which ties the three callbacks to one gesture.
                    detectVerticalDragGestures(
                        onDragStart = FullPotiPlayerResetTotal(total),
                        onDragEnd = FullPotiPlayerCloseCheck(total, onClose),
                        onVerticalDrag = FullPotiPlayerDragAccumulator(total),
                    )
                }
                .padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The title's weight takes all the width left between the two icons, and a long queue
            // title is cut to one ellipsized line.
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onClose) { Icon(Icons.Default.KeyboardArrowDown, "Свернуть", tint = FmbColors.text) }
                Text(
                    state.queueTitle,
                    Modifier.weight(1f),
                    color = FmbColors.muted, fontSize = 12.sp, fontFamily = spaceMonoFamily,
                    textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                // Raising this flag composes QueueSheet at the end of the dialog content, and the
                // sheet's dismiss lowers it again.
                IconButton(onClick = { showQueue = true }) { Icon(Icons.AutoMirrored.Filled.QueueMusic, "Очередь", tint = FmbColors.text) }
            }
            // This spacer and the one at the bottom share the leftover height equally, so the
            // cover, title and controls sit centred vertically.
            Spacer(Modifier.weight(1f))
            PotiCover(state.cover, 260.dp)
            Spacer(Modifier.height(24.dp))
            // With no current track the title falls back to an empty string rather than null.
            Text(
                track?.title.orEmpty(),
                color = FmbColors.text, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center, maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(20.dp))
            // Полоса перемотки: тап и протяжка ставят позицию по x пальца.
            val exoPlayer = PotiPlayer.exoPlayer(context)
            // Gives the bar's progress: 30 000 ms of 120 000 ms gives 0.25. A zero duration gives
            // 0 instead of dividing by zero, and coerceIn holds the value in 0..1 if the position
            // runs past the duration.
            val fraction = if (state.durationMs > 0) (state.positionMs.toFloat() / state.durationMs).coerceIn(0f, 1f) else 0f
            // The 24 dp box is the touch area, much taller than the 3 dp bar drawn in it. Tap and
            // drag use separate pointerInput blocks, both keyed on exoPlayer so they restart for a
            // new player, and both handlers receive the PointerInputScope.
            Box(
                Modifier.fillMaxWidth()
                    .height(24.dp)
                    .pointerInput(exoPlayer) { detectTapGestures(onTap = SeekOnTap(exoPlayer, this)) }
                    .pointerInput(exoPlayer) { detectHorizontalDragGestures(onHorizontalDrag = SeekOnDrag(exoPlayer, this)) },
                contentAlignment = Alignment.CenterStart,
            ) {
                // The full-width track is drawn in the border color, and the next box, drawn after
                // it, lies on top.
                Box(Modifier.fillMaxWidth().height(3.dp).background(FmbColors.border))
                // The filled part is a fraction of the width, so fillMaxWidth(0.25f) covers a
                // quarter of the track.
                Box(Modifier.fillMaxWidth(fraction).height(3.dp).background(FmbColors.accent))
            }
            // Elapsed time sits at the left and total time at the right, pushed apart by the
            // weighted spacer.
            Row(Modifier.fillMaxWidth()) {
                Text(potiTime(state.positionMs), color = FmbColors.dim, fontSize = 11.sp, fontFamily = spaceMonoFamily)
                Spacer(Modifier.weight(1f))
                Text(potiTime(state.durationMs), color = FmbColors.dim, fontSize = 11.sp, fontFamily = spaceMonoFamily)
            }
            Spacer(Modifier.height(16.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Shuffle and repeat show their on state only through the tint: accent when on,
                // dim when off.
                IconButton(onClick = FullPotiPlayerToggleShuffle) {
                    Icon(Icons.Default.Shuffle, "Перемешать", tint = if (state.shuffle) FmbColors.accent else FmbColors.dim)
                }
                IconButton(onClick = { PotiPlayer.previous(context) }) {
                    Icon(Icons.Default.SkipPrevious, "Предыдущий", Modifier.size(32.dp), tint = FmbColors.text)
                }
                // The shared play/pause button is drawn at 64 dp here, so its icon is 32 dp.
                PotiPlayPauseButton(state, context, 64.dp)
                IconButton(onClick = { PotiPlayer.next(context) }) {
                    Icon(Icons.Default.SkipNext, "Следующий", Modifier.size(32.dp), tint = FmbColors.text)
                }
                IconButton(onClick = FullPotiPlayerToggleRepeat) {
                    Icon(Icons.Default.Repeat, "Повтор", tint = if (state.repeatAll) FmbColors.accent else FmbColors.dim)
                }
            }
            Spacer(Modifier.weight(1f))
        }
        // Лист очереди строится внутри окна плеера, чтобы открыться поверх него.
        if (showQueue) QueueSheet(onDismiss = { showQueue = false })
    }
}

/** Очередь воспроизведения; тап по треку переключает на него. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun QueueSheet(onDismiss: () -> Unit) {
    // Reads the queue once per composition, and the item count, keys and content types below all
    // come from this same list.
    val state = PotiPlayer.state
    val queue = state.queue
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = FmbColors.panel) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 18.dp), verticalAlignment = Alignment.CenterVertically) {
            // The header shows the queue length next to the title.
            SectionTitle("ОЧЕРЕДЬ", queue.size)
        }
        LazyColumn(Modifier.fillMaxWidth()) {
            // The key lambda joins index and track id, so the same track at positions 2 and 5
            // gives "2:a" and "5:a" and still gets distinct keys. A tap calls PotiPlayer.jumpTo
            // with the value that QueueSheetItem passes.
            items(
                queue.size,
                key = QueueSheetItemKey({ i, t -> "$i:${t.id}" }, queue),
                contentType = QueueSheetItemContentType(queue),
            ) { i ->
                QueueSheetItem(queue, state, onSelect = { PotiPlayer.jumpTo(it) })(this, i)
            }
        }
        Spacer(Modifier.height(16.dp))
    }
}

/** Круглая кнопка «играть/пауза». */
@Composable
internal fun PotiPlayPauseButton(state: PotiPlayer.State, context: Context, size: Dp) {
    // clip comes before background, so the accent fill is cut to a circle; with background first
    // the fill would be a square.
    IconButton(
        onClick = { PotiPlayer.toggle(context) },
        modifier = Modifier.size(size).clip(CircleShape).background(FmbColors.accent),
    ) {
        // The icon and its description both follow state.playing. The icon is half the button size
        // and is tinted with the background color to stand out on the accent.
        Icon(
            if (state.playing) Icons.Default.Pause else Icons.Default.PlayArrow,
            if (state.playing) "Пауза" else "Играть",
            Modifier.size(size / 2),
            tint = FmbColors.bg,
        )
    }
}

/** Время в формате м:сс. */
private fun potiTime(ms: Long): String {
    // Integer division drops the leftover milliseconds, and a negative input is clamped to 0.
    val s = (ms / 1000).coerceAtLeast(0)
    // Minutes do not roll over into hours, so 125 400 ms gives 2:05 and 3 600 000 ms gives 60:00.
    return "%d:%02d".format(s / 60, s % 60)
}
