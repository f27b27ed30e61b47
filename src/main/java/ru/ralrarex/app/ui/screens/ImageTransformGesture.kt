/*
 * Pointer-input block that sends pinch and pan gestures to PinchZoom, which writes the clamped
 * scale and offset into the same states the tap handlers use.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ImageTransformGesture(
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        // The scope is passed on so PinchZoom can read the current layout size for its pan limits.
        scope.detectTransformGestures(onGesture = PinchZoom(scope, scale, offset))
    }
}
