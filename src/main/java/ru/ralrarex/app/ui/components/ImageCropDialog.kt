/*
 * Shows a full-screen dialog that loads the photo at uri, fits it into the free space and lets the
 * user drag a crop frame over it, then hands back a MediaItem built from the chosen region. The
 * frame lives in preview pixels relative to the fitted image's top-left corner; pointer drags go
 * through cropHitTest to pick a mode, then through applyCropDrag and clampInside to produce the
 * next frame. On save, cropToMediaItem maps that frame back to bitmap pixels using fitSize, so
 * fitSize must be set by the layout effect before saving is allowed.
 */
package ru.ralrarex.app.ui.components

import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * Calls onCropped with the encoded result on success, and keeps the dialog open with an error
 * message on failure; onDismiss is used both for the back or outside tap and for the cancel
 * button.
 */
@Composable
fun ImageCropDialog(
    uri: Uri,
    onCropped: (MediaItem) -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    // Most state is keyed on uri, so opening another photo starts again from loading with an empty
    // frame, no error and no pending save.
    var bitmap by remember(uri) { mutableStateOf<Bitmap?>(null) }
    var failed by remember(uri) { mutableStateOf(false) }
    // Rect.Zero means the frame is not yet sized; the layout effect replaces it with the whole
    // fitted image.
    var crop by remember(uri) { mutableStateOf(Rect.Zero) }
    // Holds the fitted image size in pixels as x and y; it stays Offset.Zero until the layout
    // effect has run once, and saving checks for that.
    var fitSize by remember(uri) { mutableStateOf(Offset.Zero) }
    var dragMode by remember { mutableStateOf(CropDrag.Move) }
    var error by remember(uri) { mutableStateOf("") }
    var saving by remember(uri) { mutableStateOf(false) }

    // Decoding runs on the IO dispatcher; an exception and a null result both count as a failure
    // and switch the spinner to the error text.
    LaunchedEffect(uri) {
        val loaded = withContext(Dispatchers.IO) { runCatching { loadOrientedBitmap(context, uri) }.getOrNull() }
        bitmap = loaded
        failed = loaded == null
    }

    // minPx is the smallest frame side, and handlePx is how far from a corner a touch can land and
    // still grab it; both are converted to pixels because the frame is in pixels.
    val minPx = with(density) { 48.dp.toPx() }
    val handlePx = with(density) { 30.dp.toPx() }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Box(
            Modifier
                .fillMaxSize()
                .background(Color(0xFF08080C)),
            contentAlignment = Alignment.Center
        ) {
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "ОБРЕЗКА ФОТО",
                    style = MaterialTheme.typography.titleSmall,
                    color = FmbColors.text
                )
                Text(
                    "Рамку можно двигать и растягивать за углы",
                    style = MaterialTheme.typography.labelSmall,
                    color = FmbColors.muted
                )
                // Copied to a local so the smart cast to non-null holds for the whole branch, even
                // though bitmap is delegated state.
                val bmp = bitmap
                if (bmp == null) {
                    Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                        if (failed) {
                            Text("Не удалось открыть фото", color = FmbColors.red)
                        } else {
                            CircularProgressIndicator(color = FmbColors.accent)
                        }
                    }
                } else {
                    BoxWithConstraints(Modifier.fillMaxWidth().weight(1f), Alignment.Center) {
                        val previewW = constraints.maxWidth.toFloat()
                        val previewH = constraints.maxHeight.toFloat()
                        // Fit scale: a 4000x3000 bitmap in a 1080x1600 area gives min(0.27, 0.533)
                        // = 0.27, so the view is 1080x810.
                        val scale = min(previewW / bmp.width, previewH / bmp.height)
                        val viewW = bmp.width * scale
                        val viewH = bmp.height * scale
                        // Keyed on crop too, so every frame change is clamped again against the
                        // current view size; if the area is resized, the frame is pulled inside
                        // but not rescaled.
                        LaunchedEffect(bmp, viewW, viewH, crop) {
                            fitSize = Offset(viewW, viewH)
                            if (crop == Rect.Zero) {
                                crop = Rect(0f, 0f, viewW, viewH)
                            } else {
                                crop = crop.clampInside(viewW, viewH, minPx)
                            }
                        }
                        // The pointer handler sits on this box, so drag positions share the
                        // frame's coordinate space, with the origin at the image's top-left.
                        Box(
                            Modifier
                                .size(with(density) { viewW.toDp() }, with(density) { viewH.toDp() })
                                .pointerInput(bmp, viewW, viewH, minPx, handlePx) {
                                    // The mode is chosen once at drag start and reused for every
                                    // move event of that gesture; consuming each change keeps the
                                    // drag from reaching parent handlers.
                                    detectDragGestures(
                                        onDragStart = { dragMode = cropHitTest(it, crop, handlePx) },
                                        onDrag = { change, drag ->
                                            change.consume()
                                            val next = applyCropDrag(crop, dragMode, drag, viewW, viewH, minPx)
                                            crop = next.clampInside(viewW, viewH, minPx)
                                        }
                                    )
                                }
                        ) {
                            Image(
                                bitmap = bmp.asImageBitmap(),
                                contentDescription = "crop",
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Fit
                            )
                            CropShade(crop = crop, width = viewW, height = viewH)
                            // The frame border is positioned in pixels through offset, but sized
                            // in dp, so the pixel width and height are converted with density.
                            Box(
                                Modifier
                                    .offset { IntOffset(crop.left.roundToInt(), crop.top.roundToInt()) }
                                    .size(with(density) { crop.width.toDp() }, with(density) { crop.height.toDp() })
                                    .border(2.dp, FmbColors.accent)
                            )
                            // One handle for each corner, matching the four corner modes in
                            // cropHitTest.
                            CropHandle(crop.left, crop.top)
                            CropHandle(crop.right, crop.top)
                            CropHandle(crop.left, crop.bottom)
                            CropHandle(crop.right, crop.bottom)
                        }
                    }
                }
                if (error.isNotBlank()) {
                    Text(error, style = MaterialTheme.typography.bodySmall, color = FmbColors.red)
                }
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Reset uses the stored fitSize instead of the local view size, which this row
                    // cannot see; before layout it yields an empty frame that the effect then
                    // refills.
                    FmbButton("СБРОС", { crop = Rect(0f, 0f, fitSize.x, fitSize.y) }, Modifier.weight(1f), small = true)
                    FmbButton("ОТМЕНА", onDismiss, Modifier.weight(1f), small = true)
                    FmbButton(
                        when {
                            saving -> "…"
                            else -> "СОХРАНИТЬ"
                        },
                        onClick = {
                            if (saving) return@FmbButton
                            val src = bitmap ?: return@FmbButton
                            if (fitSize == Offset.Zero) {
                                // Blocks saving until the layout effect has recorded fitSize,
                                // since cropToMediaItem needs it to map preview pixels to bitmap
                                // pixels.
                                error = "Фото ещё загружается"
                                return@FmbButton
                            }
                            saving = true
                            error = ""
                            scope.launch {
                                // Encoding errors are caught here; on failure the exception
                                // message, or a fixed fallback, is shown and the button is enabled
                                // again.
                                runCatching {
                                    cropToMediaItem(src, crop, fitSize.x, fitSize.y)
                                }.onSuccess(onCropped).onFailure {
                                    error = it.message ?: "Не удалось сохранить фото"
                                    saving = false
                                }
                                // Runs after either outcome, so the button also leaves the busy
                                // state after onCropped has been called.
                                saving = false
                            }
                        },
                        Modifier.weight(1f),
                        enabled = !saving
                    )
                }
            }
        }
    }
}

/**
 * Draws an 18 dp square centred on the given pixel point, by moving it back half its size (9 dp)
 * on both axes.
 */
@Composable
internal fun CropHandle(x: Float, y: Float) {
    val density = LocalDensity.current
    Box(
        Modifier
            .offset {
                IntOffset(
                    (x - with(density) { 9.dp.toPx() }).roundToInt(),
                    (y - with(density) { 9.dp.toPx() }).roundToInt()
                )
            }
            .size(18.dp)
            .background(FmbColors.accent)
            .border(1.dp, Color(0xFF08080C))
    )
}

// Darkens the four areas around the crop rectangle: above, below, left and right of it.
@Composable
internal fun CropShade(crop: Rect, width: Float, height: Float) {
    val density = LocalDensity.current
    fun px(value: Float): Dp = with(density) { value.toDp() }
    // The side strips cover only the band from crop.top to crop.bottom, so the corners are
    // darkened only by the top and bottom strips and never twice.
    Box(
        Modifier
            .offset { IntOffset(0, 0) }
            .size(px(width), px(crop.top.coerceAtLeast(0f)))
            .background(Color(0x99000000))
    )
    Box(
        Modifier
            .offset { IntOffset(0, crop.bottom.roundToInt()) }
            .size(px(width), px((height - crop.bottom).coerceAtLeast(0f)))
            .background(Color(0x99000000))
    )
    Box(
        Modifier
            .offset { IntOffset(0, crop.top.roundToInt()) }
            .size(px(crop.left.coerceAtLeast(0f)), px(crop.height.coerceAtLeast(0f)))
            .background(Color(0x99000000))
    )
    Box(
        Modifier
            .offset { IntOffset(crop.right.roundToInt(), crop.top.roundToInt()) }
            .size(px((width - crop.right).coerceAtLeast(0f)), px(crop.height.coerceAtLeast(0f)))
            .background(Color(0x99000000))
    )
}

/**
 * Picks the drag mode for a touch: a corner if the touch lies within handlePx of it, otherwise
 * moving the whole frame. The corners are tested in a fixed order, so on a small frame where the
 * touch zones overlap, top-left wins over top-right, then bottom-left, then bottom-right.
 */
internal fun cropHitTest(position: Offset, crop: Rect, handlePx: Float): CropDrag {
    fun near(x: Float, y: Float): Boolean = (position - Offset(x, y)).getDistance() <= handlePx
    return when {
        near(crop.left, crop.top) -> CropDrag.TopLeft
        near(crop.right, crop.top) -> CropDrag.TopRight
        near(crop.left, crop.bottom) -> CropDrag.BottomLeft
        near(crop.right, crop.bottom) -> CropDrag.BottomRight
        else -> CropDrag.Move
    }
}

/**
 * Returns the frame after one drag step in preview pixels, with width and height as the bounds and
 * minSize as the smallest side; the caller then passes the result through clampInside.
 */
internal fun applyCropDrag(
    rect: Rect,
    mode: CropDrag,
    delta: Offset,
    width: Float,
    height: Float,
    minSize: Float
): Rect {
    var left = rect.left
    var top = rect.top
    var right = rect.right
    var bottom = rect.bottom
    when (mode) {
        CropDrag.Move -> {
            // The delta is limited so the frame stops at the edges without changing size: with
            // left 10 and a drag of -25, dx becomes -10 and the frame rests at x = 0.
            val dx = delta.x.coerceIn(-left, width - right)
            val dy = delta.y.coerceIn(-top, height - bottom)
            left += dx
            right += dx
            top += dy
            bottom += dy
        }
        CropDrag.TopLeft -> {
            // Each corner moves only its own two edges and keeps at least minSize from the
            // opposite edges, or the whole side where the preview is narrower than minSize.
            left = (left + delta.x).coerceIn(0f, max(0f, right - minSize))
            top = (top + delta.y).coerceIn(0f, max(0f, bottom - minSize))
        }
        CropDrag.TopRight -> {
            // The lower bound stops the right edge from coming closer than minSize to the left
            // edge, but never beyond width: with left 270, minSize 48 and width 300, right is
            // pinned at 300.
            right = (right + delta.x).coerceIn(min(left + minSize, width), width)
            top = (top + delta.y).coerceIn(0f, max(0f, bottom - minSize))
        }
        CropDrag.BottomLeft -> {
            left = (left + delta.x).coerceIn(0f, max(0f, right - minSize))
            bottom = (bottom + delta.y).coerceIn(min(top + minSize, height), height)
        }
        CropDrag.BottomRight -> {
            right = (right + delta.x).coerceIn(min(left + minSize, width), width)
            bottom = (bottom + delta.y).coerceIn(min(top + minSize, height), height)
        }
    }
    return Rect(left, top, right, bottom)
}

/**
 * Pulls a frame inside a width by height area while keeping each side at least minSize where the
 * area allows it. With width 300, minSize 48, left 280 and right 290, left becomes 252 and right
 * 300. A zero or negative area returns the frame unchanged.
 */
internal fun Rect.clampInside(width: Float, height: Float, minSize: Float): Rect {
    if (width <= 0f || height <= 0f) return this
    // Left and top are capped at size minus minSize, so a frame of at least minSize still fits
    // after them; a side shorter than minSize is taken whole.
    var l = left.coerceIn(0f, max(0f, width - minSize))
    var t = top.coerceIn(0f, max(0f, height - minSize))
    // The right and bottom bounds depend on the already clamped left and top, so the minimum size
    // is measured from where those edges ended up.
    var r = right.coerceIn(min(l + minSize, width), width)
    var b = bottom.coerceIn(min(t + minSize, height), height)
    if (r > width) {
        l = (l - (r - width)).coerceAtLeast(0f)
        r = width
    }
    if (b > height) {
        t = (t - (b - height)).coerceAtLeast(0f)
        b = height
    }
    return Rect(l, t, r, b)
}

// Maps the crop rectangle from preview coordinates to the source bitmap, downscales to at most 1920 px
// on the longer side and encodes the result as a JPEG data URL.
internal fun cropToMediaItem(source: Bitmap, crop: Rect, fitW: Float, fitH: Float): MediaItem {
    // An unsized preview yields a default MediaItem, since the scale factors would divide by zero.
    if (fitW <= 0f || fitH <= 0f) return MediaItem()
    val scaleX = source.width / fitW
    val scaleY = source.height / fitH
    // The start is kept at or before the last pixel so the width and height ranges below can
    // always hold at least one pixel. Example: a 4000 px wide source fitted to 1080 px gives
    // scaleX about 3.704, so crop.left 108 maps to x 400.
    val x = (crop.left * scaleX).roundToInt().coerceIn(0, source.width - 1)
    val y = (crop.top * scaleY).roundToInt().coerceIn(0, source.height - 1)
    // Width and height are clamped to what is left of the source after x and y, so the region
    // never reaches past the source bitmap's edges.
    val cropped = Bitmap.createBitmap(
        source,
        x,
        y,
        (crop.width * scaleX).roundToInt().coerceIn(1, source.width - x),
        (crop.height * scaleY).roundToInt().coerceIn(1, source.height - y)
    )
    // The divisor is the long side over 1920: a 3600x2700 crop gives 1.875 and is scaled to
    // 1920x1440, while crops of 1920 px or less are kept as they are.
    val downscale = max(cropped.width, cropped.height).toFloat() / 1920
    val out = if (downscale > 1f) {
        Bitmap.createScaledBitmap(
            cropped,
            (cropped.width / downscale).toInt().coerceAtLeast(1),
            (cropped.height / downscale).toInt().coerceAtLeast(1),
            true
        )
    } else {
        cropped
    }
    val dataUrl = bitmapToDataUrl(out, pngMode = false)
    // Recycling happens only after compress has written the bytes. out is recycled separately only
    // when scaling made a new bitmap, and cropped only when it is not the source itself (a
    // full-frame crop of an immutable bitmap returns the source, which the preview still shows).
    if (out !== cropped) out.recycle()
    if (cropped !== source) cropped.recycle()
    return MediaItem("image/jpeg", dataUrl, null, "image/jpeg", 0L)
}

/** Encodes the bitmap as a data URL: PNG (keeps transparency) with pngMode, otherwise JPEG at quality 90. */
internal fun bitmapToDataUrl(bitmap: Bitmap, pngMode: Boolean): String {
    // The quality value matters only for JPEG; Android ignores it for PNG, which is lossless.
    val stream = ByteArrayOutputStream()
    bitmap.compress(if (pngMode) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, stream)
    // NO_WRAP leaves out line breaks, so the base64 text forms a single-line data URL.
    val encoded = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
    return "data:image/${if (pngMode) "png" else "jpeg"};base64,$encoded"
}
