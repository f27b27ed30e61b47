/*
 * Supplies the crop rectangle's top-left corner as a whole-pixel offset, reading the shared rect
 * state on every call so the result follows the latest drag.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

internal class CropFrameOffset(
    private val cropDelegate: MutableState<Rect>,
) : (Density) -> IntOffset {
    /**
     * Rounded to the nearest pixel. Left 12.6 becomes 13, and top 12.4 becomes 12.
     */
    override fun invoke(density: Density): IntOffset {
        // Only left and top are used; width and height don't affect the offset.
        val crop = cropDelegate.value
        return IntOffset(
            crop.left.roundToInt(),
            crop.top.roundToInt(),
        )
    }
}
