/*
 * Draws the bold red "УДАЛИТЬ" (delete) caption in Space Mono; the red colour and bold weight set
 * it apart from the muted cancel caption.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.ui.theme.spaceMonoFamily

internal object PotiDeleteConfirmLabel {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(text = "УДАЛИТЬ", color = FmbColors.red, fontFamily = spaceMonoFamily, fontWeight = FontWeight.Bold)
    }
}
