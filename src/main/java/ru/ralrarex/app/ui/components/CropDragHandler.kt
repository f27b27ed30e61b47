/*
 * Applies each drag move to the crop frame: it builds a new rectangle from the current one, the
 * mode chosen at drag start, the move delta and the fit bounds, then writes it back to shared
 * state.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputChange

internal class CropDragHandler(
    private val fitW: Float,
    private val fitH: Float,
    private val minSizePx: Float,
    private val cropDelegate: MutableState<Rect>,
    private val dragModeDelegate: MutableState<CropDrag>,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(
        change: PointerInputChange,
        delta: Offset,
    ) {
        // Consumes the event so other gesture handlers skip this move.
        change.consume()
        val crop = cropDelegate.value
        cropDelegate.value =
            applyCropDrag(
                crop,
                dragModeDelegate.value,
                delta,
                fitW,
                fitH,
                minSizePx,
            )
    }
}
