/*
 * Tap handler that ignores the tap position and only calls the dismiss callback.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.ui.geometry.Offset

internal class DismissOnTap(private val onDismiss: () -> Unit) : (Offset) -> Unit {
    override fun invoke(it: Offset) {
        onDismiss()
    }
}
