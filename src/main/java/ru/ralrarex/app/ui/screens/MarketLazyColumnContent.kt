package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.CaseItem
import ru.ralrarex.app.data.MarketBootstrap
import ru.ralrarex.app.data.User

/**
 * Builds the market list. Header, message, tab body and account rows come first on every tab,
 * before any loading, error or data rows.
 */
internal class MarketLazyColumnContent(
    private val data: MutableState<MarketBootstrap?>,
    private val me: State<User?>,
    private val tab: MutableState<MarketTab>,
    private val message: MutableState<String>,
    private val pendingRole: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val rarity: MutableState<String>,
    private val visible: MutableState<Int>,
    private val pendingCaseId: MutableState<String>,
    private val pendingCase: MutableState<CaseItem?>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { MarketHeaderItem(data, me, tab) }
        if (message.value.isNotBlank()) lazyColumn.item { MessageItem(message) }
        lazyColumn.item { TabBodyItem(data, tab) }
        lazyColumn.item { AccountItem(me, pendingRole) }
        // The spinner shows only before the first load. When data already exists, it stays on
        // screen during a reload, and loading is checked before error.
        if (loading.value && data.value == null) {
            lazyColumn.item { LoadingItem() }
            return
        }
        if (error.value.isNotBlank() && data.value == null) {
            lazyColumn.item { ErrorItem(error, scope, vm, loading, data) }
            return
        }
        if (data.value == null) {
            lazyColumn.item { EmptyItem() }
            return
        }
        // Safe because every null case above returns early.
        val state = data.value!!
        when (tab.value) {
            MarketTab.CATALOG -> {
                lazyColumn.item { CatalogHeaderItem(state, rarity, visible) }
                // The catalog map key becomes each item's id, so ids always match their keys.
                val list = state.catalog.entries.map { entry ->
                    entry.value.copy(id = entry.key)
                }.filter {
                    // "all" turns the rarity filter off.
                    if (rarity.value == "all") true
                    else it.rarity == rarity.value
                }.sortedByDescending { it.priceRub }
                // Two cards per row; only rows within the visible count are emitted.
                val chunked = list.chunked(2)
                chunked.forEachIndexed { rowIndex, rowItems ->
                    if (rowIndex * 2 < visible.value) {
                        // chunked never yields an empty row, so first() cannot fail. Putting the
                        // rarity in the key gives each filter its own row keys.
                        lazyColumn.item(key = "row-${rarity.value}-$rowIndex-${rowItems.first().id}") {
                            CatalogRowItem(
                                rowItems = rowItems,
                                data = state,
                                scope = scope,
                                vm = vm,
                                message = message,
                                loading = loading,
                                bootstrap = data,
                                error = error,
                            )
                        }
                    }
                }
                // Shown while the list holds more cards than the visible count.
                if (visible.value < list.size) {
                    lazyColumn.item { ShowMoreItem(visible) }
                }
            }

            MarketTab.INVENTORY -> {
                if (state.inventory.isEmpty()) {
                    lazyColumn.item { EmptyInventoryItem() }
                    return
                }
                lazyColumn.items(
                    items = state.inventory,
                    key = { it.id },
                ) { item ->
                    InventoryItemContent(
                        item = item,
                        data = state,
                        scope = scope,
                        vm = vm,
                        message = message,
                        loading = loading,
                        bootstrap = data,
                        error = error,
                    )
                }
            }

            MarketTab.CASES -> {
                // An empty case map emits no rows and has no placeholder.
                val items = state.cases.entries.toList()
                lazyColumn.items(
                    items = items,
                    key = { it.key },
                ) { entry ->
                    CaseItemContent(entry, pendingCaseId, pendingCase)
                }
            }

            MarketTab.MARKET -> {
                if (state.market.isEmpty()) {
                    lazyColumn.item { EmptyMarketItem() }
                    return
                }
                lazyColumn.items(
                    items = state.market,
                    key = { it.id },
                ) { listing ->
                    MarketItemContent(listing, scope, vm, message, loading, data, error)
                }
            }
        }
    }
}
