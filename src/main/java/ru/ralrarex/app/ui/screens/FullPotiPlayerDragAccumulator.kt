/*
 * Adds each drag amount to the shared total and ignores the pointer change; negative drags
 * subtract, so 50 then -20 leaves 30.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

internal class FullPotiPlayerDragAccumulator(
    private val total: Ref.FloatRef
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(_change: PointerInputChange, drag: Float) {
        total.element += drag
    }
}
