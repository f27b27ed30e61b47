/*
 * Validates the current crop and starts one asynchronous save of it from the bitmap, so a UI can
 * use it as a plain click callback. It reads and writes Compose state shared with the screen, and
 * passes the saving and error state to saveCrop.
 */
package ru.ralrarex.app.ui.components

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.data.MediaItem

internal class CropSaveAction(
    private val scope: CoroutineScope,
    private val bitmapState: MutableState<Bitmap?>,
    private val savingState: MutableState<Boolean>,
    private val cropState: MutableState<Rect>,
    private val errorState: MutableState<String>,
    private val onCropped: (MediaItem) -> Unit,
    private val fitSizeState: MutableState<Offset>,
) : () -> Unit {
    override fun invoke() {
        val bitmap = bitmapState.value ?: return
        // Extra taps while a save is in progress are ignored.
        if (savingState.value) return
        val crop = cropState.value
        // A frame under 4 units on either side, such as 3.5 wide, shows an error instead of
        // saving.
        if (crop.width < 4f || crop.height < 4f) {
            errorState.value = "Рамка обрезки слишком маленькая"
            return
        }
        // The flag is set before launching, so a second call that arrives before the coroutine
        // runs returns early.
        savingState.value = true
        errorState.value = ""
        scope.launch {
            // The crop rectangle is captured before launch, but fit size is passed as live state.
            saveCrop(
                onCropped = onCropped,
                source = bitmap,
                currentCrop = crop,
                fitSize = fitSizeState,
                saving = savingState,
                error = errorState,
            )
        }
    }
}
