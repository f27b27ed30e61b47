/*
 * Draws the heading stating that the shop is in-game, using titleSmall typography and the main
 * text colour.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.theme.FmbColors

@Composable
fun MarketInGameTitle() {
    Text("Магазин — игровой", style = MaterialTheme.typography.titleSmall, color = FmbColors.text)
}
