/*
 * Sets the shared float total back to zero on every call, whatever offset it receives.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref

internal class FullPotiPlayerResetTotal(
    private val total: Ref.FloatRef
) : (Offset) -> Unit {
    override fun invoke(it: Offset) {
        total.element = 0f
    }
}
