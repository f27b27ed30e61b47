/*
 * Lays out the crop editor by scaling the bitmap to fit the available constraints and drawing it
 * at that fitted size. A shade, a bordered frame and four corner handles are overlaid, and all of
 * them read the shared crop rectangle. Pointer input is handed to detectCropDrag along with the
 * same crop and dragMode states, so each recomposition redraws the overlay from whatever crop
 * holds. The fitted width and height are passed to every helper, so crop coordinates are pixels
 * within the fitted box.
 */
package ru.ralrarex.app.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlin.math.min
import kotlin.ranges.coerceAtLeast
import ru.ralrarex.app.ui.theme.FmbColors

@Composable
internal fun BoxWithConstraintsScope.ImageCropBoxContent(
    density: Density,
    bmp: Bitmap,
    fitSize: MutableState<Offset>,
    crop: MutableState<Rect>,
    minSizePx: Float,
    handlePx: Float,
    dragMode: MutableState<CropDrag>,
) {
    // Scale the bitmap to fit the available space while keeping its aspect ratio
    val maxWpx = with(density) { maxWidth.toPx() }
    val maxHpx = with(density) { maxHeight.toPx() }
    val bw = bmp.width.toFloat()
    val bh = bmp.height.toFloat()
    // The smaller ratio keeps the whole image visible; e.g. a 4000x3000 bitmap in a 1080x1920 px
    // area gives s = min(0.27, 0.64) = 0.27, so the fitted size is 1080x810.
    val s = min(maxWpx / bw, maxHpx / bh)
    val fw = bw * s
    val fh = bh * s

    // Keyed on the fitted size, so initCropRect runs on first composition and again whenever the
    // fitted size changes.
    LaunchedEffect(fw, fh) {
        initCropRect(fw, fh, minSizePx, fitSize, crop)
    }

    Box(
        modifier = Modifier
            .size(with(density) { fw.toDp() }, with(density) { fh.toDp() })
            .clipToBounds()
            .background(Color.Black)
            .pointerInput(bmp, fw, fh) {
                // Keyed on the bitmap and the fitted size, so the gesture restarts with the new bounds.
                detectCropDrag(handlePx, crop, dragMode, fw, fh, minSizePx)
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // FillBounds stretches the image to the box, which already has the bitmap's aspect ratio,
        // so the image is not distorted.
        Image(
            bitmap = bmp.asImageBitmap(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds,
        )
        // Children draw in order, so the shade, frame and handles sit above the image.
        CropShade(crop.value, fw, fh)
        // Width and height are clamped to at least 1 px, so a collapsed crop still yields a
        // positive frame size.
        Box(
            Modifier
                .offset(CropFrameOffset(crop))
                .size(
                    with(density) { crop.value.width.coerceAtLeast(1f).toDp() },
                    with(density) { crop.value.height.coerceAtLeast(1f).toDp() },
                )
                .border(1.5.dp, FmbColors.accent),
        )
        // One handle per corner, placed at the crop rectangle's edges in fitted-box pixels.
        CropHandle(crop.value.left, crop.value.top)
        CropHandle(crop.value.right, crop.value.top)
        CropHandle(crop.value.left, crop.value.bottom)
        CropHandle(crop.value.right, crop.value.bottom)
    }
}
