/*
 * Draws a muted bodySmall disclaimer that privileges, cases, points and skins are in-game only and
 * cannot be bought, sold or exchanged for real money.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.theme.FmbColors

@Composable
fun MarketInGameDisclaimer() {
    Text(
        "Всё, что здесь представлено (привилегии, кейсы, поинты, скины), — внутриигровое и не относится к реальной жизни. Это нельзя купить, продать или обменять на реальные деньги.",
        style = MaterialTheme.typography.bodySmall,
        color = FmbColors.muted,
    )
}
