/*
 * Shows the editor's save button label in the accent colour, with an in-progress label while
 * saving; it is shorter than the pack dialog's label.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import ru.ralrarex.app.ui.theme.FmbColors

internal class StickerPackEditorSaveButtonText(private val saving: Boolean) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(if (saving) "СОХРАНЯЮ…" else "СОХРАНИТЬ", color = FmbColors.accent)
    }
}
