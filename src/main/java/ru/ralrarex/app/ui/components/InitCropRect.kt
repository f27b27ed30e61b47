/*
 * Records the fitted image size in shared state, then creates or adjusts the crop frame so it fits
 * those bounds.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

internal fun initCropRect(
    fitW: Float,
    fitH: Float,
    minSizePx: Float,
    fitSizeDelegate: MutableState<Offset>,
    cropDelegate: MutableState<Rect>,
) {
    fitSizeDelegate.value = Offset(fitW, fitH)
    // Рамка ещё не задана — отступ 8% с каждой стороны, иначе подгоняем под новые размеры.
    if (cropDelegate.value.width < 1f || cropDelegate.value.height < 1f) {
        val pad = 0.08f
        // For example, fitW 1000 and fitH 500 give Rect(80, 40, 920, 460).
        cropDelegate.value =
            Rect(fitW * pad, fitH * pad, fitW - fitW * pad, fitH - fitH * pad)
    } else {
        cropDelegate.value = cropDelegate.value.clampInside(fitW, fitH, minSizePx)
    }
}
