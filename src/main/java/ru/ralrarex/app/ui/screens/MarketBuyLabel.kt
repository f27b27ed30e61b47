/*
 * Draws the accent-coloured uppercase "BUY" label, usable only inside row content because of its
 * RowScope receiver.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.theme.FmbColors

@Composable
fun RowScope.MarketBuyLabel() {
    Text("КУПИТЬ", color = FmbColors.accent)
}
