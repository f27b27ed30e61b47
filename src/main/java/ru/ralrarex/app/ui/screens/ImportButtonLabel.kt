/*
 * Import button text in the bold monospace theme font, dimmed while the shared importing flag is
 * true and accent-coloured otherwise; Content is a RowScope extension, so it is called inside a
 * row scope.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.ui.theme.spaceMonoFamily

internal class ImportButtonLabel(private val importing: MutableState<Boolean>) {
    @Composable
    fun RowScope.Content() = Text(
        "ИМПОРТ",
        color = if (importing.value) FmbColors.dim else FmbColors.accent,
        fontFamily = spaceMonoFamily,
        fontWeight = FontWeight.Bold,
    )
}
