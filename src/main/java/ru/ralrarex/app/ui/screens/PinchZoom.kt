/*
 * Transform-gesture callback that multiplies the pinch zoom into the shared scale, clamped to
 * 1..6. It adds the pan to the offset within bounds that keep the scaled content over its area.
 * Centroid and rotation are ignored.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class PinchZoom(
    private val scope: PointerInputScope,
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>
) : (Offset, Offset, Float, Float) -> Unit {
    override fun invoke(centroid: Offset, pan: Offset, zoom: Float, rotation: Float) {
        val coerced = (scale.value * zoom).coerceIn(1f, 6f)
        // This is half the extra width of the scaled content: for example, 400 px wide at 2x gives
        // a limit of ±200 px.
        val maxOffsetX = scope.size.width.toFloat() * (coerced - 1f) / 2f
        val maxOffsetY = scope.size.height.toFloat() * (coerced - 1f) / 2f
        scale.value = coerced
        // Near 1x the offset snaps to zero, so unzoomed content stays centred.
        offset.value = if (coerced <= 1.01f) Offset.Zero else Offset(
            (offset.value.x + pan.x).coerceIn(-maxOffsetX, maxOffsetX),
            (offset.value.y + pan.y).coerceIn(-maxOffsetY, maxOffsetY)
        )
    }
}
