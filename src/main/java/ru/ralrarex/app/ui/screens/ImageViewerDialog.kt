/*
 * Shows a photo in a black full-screen dialog. The image's modifier chain links two gesture
 * handlers and a graphics layer through the shared scale and offset states. A row at the top end
 * holds the save and close buttons. A saving flag, handed to the save action, switches the save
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import ru.ralrarex.app.ui.components.resolveUrl
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * Full-screen photo: pinch to zoom and pan, double tap to zoom, a single tap closes. The photo can
 * be saved to Downloads. Zoom and pan start afresh for every url.
 */
@Composable
fun ImageViewerDialog(url: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val scale = remember(url) { mutableStateOf(1f) }
    val offset = remember(url) { mutableStateOf(Offset.Zero) }
    // Not keyed on url, unlike scale and offset, so the saving label carries over if the url
    // changes.
    val saving = remember { mutableStateOf(false) }
    // Fills the full screen width, and both the system dismiss and the close button call
    // onDismiss.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            // The url goes through resolveUrl before loading. Both gesture blocks are keyed on
            // url, so they restart along with the reset state. They sit before graphicsLayer, so
            // touches are read in the untransformed layout, not on the zoomed image.
            AsyncImage(
                model = resolveUrl(url), contentDescription = null, contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize()
                    .pointerInput(url, block = ImageTapGesture(scale, offset, onDismiss))
                    .pointerInput(url, block = ImageTransformGesture(scale, offset))
                    .graphicsLayer(ImageViewerGraphicsLayer(scale, offset))
            )
            Row(Modifier.align(Alignment.TopEnd).padding(8.dp)) {
                // The label reads saving, which the save action receives along with the scope, url
                // and context.
                TextButton(onClick = ImageViewerSaveAction(scope, saving, url, context)) {
                    Text(if (saving.value) "СОХРАНЕНИЕ…" else "СОХРАНИТЬ", color = FmbColors.text)
                }
                TextButton(onClick = onDismiss) { Text("ЗАКРЫТЬ", color = FmbColors.muted) }
            }
        }
    }
}
