/*
 * Renders one inventory row of a lazy list. The element at the index is read as a MarketItem and
 * its skin is resolved. That skin and the item go into MarketCardContent inside an FmbCard padded
 * 16dp horizontally and 4dp vertically. The shared coroutine scope, view model and the message,
 * loading, data and error states go with them.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.MarketBootstrap
import ru.ralrarex.app.data.MarketItem
import ru.ralrarex.app.ui.components.FmbCard

internal class MarketInventoryRow(
    private val items: List<Any>,
    private val bootstrap: MarketBootstrap,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val message: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val data: MutableState<MarketBootstrap?>,
    private val error: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // Throws ClassCastException if the element at this index is not a MarketItem.
        val li = items[index] as MarketItem
        // Prefers the item's own skin and only falls back to the bootstrap catalog entry for
        // skinId when skin is null.
        val card = li.skin ?: bootstrap.catalog[li.skinId]
      FmbCard(modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
        MarketCardContent(card = card, li = li, scope = this@MarketInventoryRow.scope, vm = vm, message = message, loading = loading, data = data, error = error)
      }
      }
}
