/*
 * Holds three shared composable labels for adding files, each a single Text call with a fixed
 * string.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import ru.ralrarex.app.ui.theme.FmbColors

object FilesScreenLabels {
    /**
     * The RowScope parameter suits a row-scoped slot; accent color marks this label, "Add", as the
     * primary choice.
     */
    internal val addLabel: @Composable (RowScope) -> Unit = { Text("Добавить", color = FmbColors.accent) }

    /**
     * Color.Unspecified makes Text take its color from the surrounding style or content color,
     * unlike its siblings.
     */
    internal val cancelLabel: @Composable (RowScope) -> Unit = { Text("Отмена", color = Color.Unspecified) }

    internal val addFileTitle: @Composable () -> Unit = { Text("Добавить файл", color = FmbColors.text) }
}
