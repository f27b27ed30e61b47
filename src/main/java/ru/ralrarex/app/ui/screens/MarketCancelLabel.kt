/*
 * Draws a muted "Cancel" label for row content, quieter than the accent-coloured "Open" label.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.theme.FmbColors

@Composable
fun RowScope.MarketCancelLabel() {
    Text("Отмена", color = FmbColors.muted)
}
