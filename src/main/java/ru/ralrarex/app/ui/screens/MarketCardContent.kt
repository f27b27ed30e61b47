/*
 * Lays out one inventory card as a row: an icon, a weighted text column with name, wear and bot
 * price, then a column of two small buttons. It holds no state of its own. The scope, view model
 * and the message, loading, data and error states only pass through to the sell and list actions.
 * These are the same states that action and reloadMarket in MarketActions take.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.MarketBootstrap
import ru.ralrarex.app.data.MarketItem
import ru.ralrarex.app.data.SkinCatalogItem
import ru.ralrarex.app.ui.components.FmbButton
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * One inventory skin: icon, name, wear and bot price, with the sell-to-bot and list-on-market
 * buttons. A null `card` falls back to the skin id.
 */
@Composable
internal fun MarketCardContent(
    card: SkinCatalogItem?,
    li: MarketItem,
    scope: CoroutineScope,
    vm: AppViewModel,
    message: MutableState<String>,
    loading: MutableState<Boolean>,
    data: MutableState<MarketBootstrap?>,
    error: MutableState<String>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        SkinIcon(card)
        Spacer(Modifier.width(10.dp))
        // Weight 1f gives the text all the width the icon and buttons leave, which keeps the
        // buttons at the right edge.
        Column(Modifier.weight(1f)) {
            Text(card?.name ?: li.skinId, color = FmbColors.text, style = MaterialTheme.typography.titleSmall)
            // The bot price is shown as the number followed by P, so a price of 120 reads 120P.
            Text("${li.wear} · продажа ${li.botPrice}P", color = FmbColors.muted, style = MaterialTheme.typography.labelSmall)
        }
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The outlined style marks listing as the secondary button. Both actions get the same
            // li and the same shared states.
            FmbButton("Продать боту", SellSkinAction(li, scope, vm, message, loading, data, error), small = true)
            FmbButton("На рынок", ListSkinAction(li, scope, vm, message, loading, data, error), small = true, outlined = true)
        }
    }
}
