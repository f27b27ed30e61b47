/*
 * Double-tap handler that toggles between unzoomed and a fixed 2.5x zoom, resetting the pan offset
 * to zero in both directions.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class DoubleTapZoom(private val scale: MutableState<Float>, private val offset: MutableState<Offset>) : (Offset) -> Unit {
    override fun invoke(it: Offset) {
        // Scales up to 1.05 count as unzoomed, so an image left near 1x by pinching zooms in.
        if (scale.value > 1.05f) {
            scale.value = 1f
            offset.value = Offset.Zero
        } else {
            scale.value = 2.5f
            offset.value = Offset.Zero
        }
    }
}
