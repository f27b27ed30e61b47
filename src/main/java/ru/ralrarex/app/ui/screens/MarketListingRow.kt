/*
 * Renders one market listing row. The element at the index is cast to MarketListing and shown by
 * MarketRow. Its onBuy handler is a MarketRowClick built from that listing plus the shared
 * coroutine scope, view model and message, loading, data and error states.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.MarketBootstrap
import ru.ralrarex.app.data.MarketListing

internal class MarketListingRow(
    private val items: List<Any>,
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
        // Throws ClassCastException if the element at this index is not a MarketListing.
        val li = items[index] as MarketListing
        MarketRow(
          listing = li,
          onBuy = MarketRowClick(sel = li, scope = scope, vm = vm, message = message, loading = loading, data = data, error = error)
        )
      }
}
