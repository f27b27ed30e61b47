/*
 * Click handler for a market listing, written as a function object so it can be passed as onBuy.
 * Invoking it passes the screen's shared message, loading, data and error holders to action,
 * together with a buy-listing request for this listing's id and a purchase-complete text.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.MarketBootstrap
import ru.ralrarex.app.data.MarketListing

internal class MarketRowClick(
    private val sel: MarketListing,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val message: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val data: MutableState<MarketBootstrap?>,
    private val error: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        action(scope, vm, message, loading, data, error, "buy-listing", mapOf("listingId" to sel.id), "Покупка завершена")
    }
}
