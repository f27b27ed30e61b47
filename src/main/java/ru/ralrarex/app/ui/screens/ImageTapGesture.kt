/*
 * Pointer-input block that installs tap detection for an image: a double tap toggles zoom through
 * DoubleTapZoom on the shared scale and offset states, and a single tap dismisses.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ImageTapGesture(
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
    private val onDismiss: () -> Unit
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        // Because onDoubleTap is set, a single tap is reported only after the double-tap timeout
        // passes without a second tap.
        scope.detectTapGestures(onDoubleTap = DoubleTapZoom(scale, offset), onTap = DismissOnTap(onDismiss))
    }
}
