/*
 * Runs once when a drag begins: it hit-tests the touch point against the current crop frame using
 * handlePx and stores the resulting mode for every later move.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

internal class CropDragStartHandler(
    private val handlePx: Float,
    private val cropDelegate: MutableState<Rect>,
    private val dragModeDelegate: MutableState<CropDrag>,
) : (Offset) -> Unit {
    override fun invoke(start: Offset) {
        val crop = cropDelegate.value
        dragModeDelegate.value = cropHitTest(start, crop, handlePx)
    }
}
