/*
 * Renders the pack dialog's save button label in the accent colour, showing an in-progress label
 * while saving is true.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import ru.ralrarex.app.ui.theme.FmbColors

internal class StickerPackDialogSaveButtonText(private val saving: Boolean) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(if (saving) "СОХРАНЯЮ…" else "СОХРАНИТЬ ПАК", color = FmbColors.accent)
    }
}
