/*
 * Emits no UI at all, so calling it adds nothing to composition.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.Composable

internal object PotiEmptySlot {
    @Composable
    operator fun invoke() {
    }
}
