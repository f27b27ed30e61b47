/*
 * Renders the given text as a bold label in the accent colour and monospace font. The RowScope
 * receiver means it can only be called inside row content, such as a button's content slot.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.ui.theme.spaceMonoFamily

@Composable
internal fun RowScope.ConfirmButtonLabel(confirmLabel: String) {
    Text(
        confirmLabel,
        color = FmbColors.accent,
        fontWeight = FontWeight.Bold,
        fontFamily = spaceMonoFamily,
    )
}
