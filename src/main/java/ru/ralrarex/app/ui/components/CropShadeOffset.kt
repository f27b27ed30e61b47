/*
 * Offset provider that returns zero for any density.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

private object CropShadeOffset : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset = IntOffset(0, 0)
}
