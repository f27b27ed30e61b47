/*
 * Draws the accent-coloured "Great" acknowledgement label; its RowScope receiver restricts it to
 * row content.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.theme.FmbColors

@Composable
fun RowScope.MarketGreatLabel() {
    Text("Отлично", color = FmbColors.accent)
}
