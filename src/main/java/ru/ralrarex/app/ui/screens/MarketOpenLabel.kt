/*
 * Draws an accent-coloured "Open" label; the RowScope receiver allows it only inside row content
 * such as a button.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.theme.FmbColors

@Composable
fun RowScope.MarketOpenLabel() {
    Text("Открыть", color = FmbColors.accent)
}
