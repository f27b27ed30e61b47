/*
 * Sets crop to the fitted image inset 8% per side, e.g. 1000x800 gives (80,64)-(920,736); skipped
 * until both sizes are positive.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

fun resetCrop(fitSize: MutableState<Offset>, crop: MutableState<Rect>) {
    val (fw, fh) = fitSize.value
    if (!(fw > 0f && fh > 0f)) return
    val inset = 0.08f
    crop.value = Rect(
        fw * inset,
        fh * inset,
        fw * (1f - inset),
        fh * (1f - inset),
    )
}
