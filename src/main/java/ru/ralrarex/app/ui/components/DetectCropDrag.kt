/*
 * Wires crop dragging into a pointer input scope: both handlers share the same state objects, so
 * the mode picked from the touch point on start steers each move.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectCropDrag(
    handlePx: Float,
    cropDelegate: MutableState<Rect>,
    dragModeDelegate: MutableState<CropDrag>,
    fitW: Float,
    fitH: Float,
    minSizePx: Float,
) {
    detectDragGestures(
        onDragStart = CropDragStartHandler(handlePx, cropDelegate, dragModeDelegate),
        onDrag = CropDragHandler(fitW, fitH, minSizePx, cropDelegate, dragModeDelegate),
    )
}
