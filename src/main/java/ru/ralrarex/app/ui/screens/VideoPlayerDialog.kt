/*
 * Shows a video full screen with ExoPlayer drawn through an AndroidView, and Save and Close
 * buttons in the top-right corner. One player is built per url and handed both to the dispose
 * effect and to the view factory. A shared saving flag links the save action to the Save button's
 * label.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import ru.ralrarex.app.ui.components.resolveUrl
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * Full-screen video with the player's own controls; it starts at once and the player is released
 * when the dialog leaves. The video can be saved to Downloads.
 */
@Composable
fun VideoPlayerDialog(url: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val saving = remember { mutableStateOf(false) }
    // Keyed on url: recompositions reuse this player, while a new url builds a new one; prepare()
    // followed by playWhenReady makes playback begin as soon as media is ready.
    val player = remember(url) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(resolveUrl(url)))
            prepare()
            playWhenReady = true
        }
    }
    // Keyed on the player, so a new url disposes the effect for the old player and runs it again
    // for the new one.
    DisposableEffect(player, effect = VideoPlayerDisposeEffect(player))
    // Without usePlatformDefaultWidth = false the dialog keeps the platform's narrower default
    // width instead of filling the screen.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            AndroidView(factory = VideoPlayerViewFactory(player), modifier = Modifier.fillMaxSize())
            Row(Modifier.align(Alignment.TopEnd).padding(8.dp)) {
                // The action receives the same saving state that the label below reads, so the
                // label reads "СОХРАНЕНИЕ…" while that state is true.
                TextButton(onClick = VideoPlayerSaveAction(scope, saving, url, context)) {
                    Text(if (saving.value) "СОХРАНЕНИЕ…" else "СОХРАНИТЬ", color = FmbColors.text)
                }
                TextButton(onClick = onDismiss) { Text("ЗАКРЫТЬ", color = FmbColors.muted) }
            }
        }
    }
}
