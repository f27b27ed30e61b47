/*
 * Crops the source bitmap into a MediaItem on the IO dispatcher, passing the crop and the fitted
 * width and height to cropToMediaItem. It then clears saving and reports either the result or an
 * error message.
 */
package ru.ralrarex.app.ui.components

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.ralrarex.app.data.MediaItem

suspend fun saveCrop(
    currentCrop: Rect,
    source: Bitmap,
    fitSize: MutableState<Offset>,
    saving: MutableState<Boolean>,
    error: MutableState<String>,
    onCropped: (MediaItem) -> Unit,
) {
    val result = withContext(Dispatchers.IO) {
        // Any exception becomes null, so a failed crop takes the error branch instead of
        // propagating.
        runCatching {
            cropToMediaItem(source, currentCrop, fitSize.value.x, fitSize.value.y)
        }.getOrNull()
    }
    saving.value = false
    if (result != null) onCropped(result) else error.value = "Не удалось обрезать фото"
}
