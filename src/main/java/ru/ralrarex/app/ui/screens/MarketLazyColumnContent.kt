/*
 * Builds the market screen's lazy list from shared Compose state. A hero header, an optional
 * message line, the tab row and the privilege section come first on every call. While no bootstrap
 * data exists, a single loading, error or unavailable item then ends the list. With data present,
 * the selected tab picks the body: rarity-filtered catalog cards sorted by
 * PriceDescendingComparator and paged two per row, or keyed rows for inventory, cases or listings.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.CaseItem
import ru.ralrarex.app.data.MarketBootstrap
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.theme.FmbColors

internal class MarketLazyColumnContent(
    private val data: MutableState<MarketBootstrap?>,
    private val me: State<User?>,
    private val tab: MutableState<MarketTab>,
    private val message: MutableState<String>,
    private val pendingRole: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val rarity: MutableState<String>,
    private val visible: MutableState<Int>,
    private val pendingCaseId: MutableState<String>,
    private val pendingCase: MutableState<CaseItem?>,
) : Function1<LazyListScope, Unit> {
    /**
     * Each early return leaves only the top items plus one placeholder.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { MarketHeroItem(data, me, tab)(this) }
        if (message.value.isNotBlank()) lazyColumn.item {
            Text(message.value, Modifier.padding(horizontal = 16.dp, vertical = 4.dp), color = FmbColors.muted, style = MaterialTheme.typography.bodySmall)
        }
        lazyColumn.item { MarketTabsRow(data, tab) }
        lazyColumn.item { MarketPrivilegeSection(me, pendingRole)(this) }
        // Loading wins over an error: with no data and both set, only the loading item shows.
        if (loading.value && data.value == null) {
            lazyColumn.item { MarketLoadingItem(this) }
            return
        }
        // Reached only when loading is false, so the error item stays hidden while a load is
        // running.
        if (error.value.isNotBlank() && data.value == null) {
            lazyColumn.item { MarketErrorItem(error, scope, vm, loading, data)(this) }
            return
        }
        // No data, not loading and a blank error lead to the unavailable placeholder.
        if (data.value == null) {
            lazyColumn.item { MarketUnavailableItem(this) }
            return
        }
        // Read once, so the item lambdas below capture this value rather than rereading the state.
        val state = data.value!!
        when (tab.value) {
            MarketTab.CATALOG -> {
                lazyColumn.item { CatalogHeaderItem(state, rarity, visible) }
                // Catalog map keys become the item ids, overwriting any id held in the value.
                val list = state.catalog.entries.map { entry ->
                    entry.value.copy(id = entry.key)
                }.filter {
                    // The value "all" turns the rarity filter off.
                    if (rarity.value == "all") true
                    else it.rarity == rarity.value
                }.sortedWith(PriceDescendingComparator())
                // Two cards per row; only rows within the visible count are emitted.
                val chunked = list.chunked(2)
                chunked.forEachIndexed { rowIndex, rowItems ->
                    if (rowIndex * 2 < visible.value) {
                        // The key holds the rarity and the first card id, so a new filter gives
                        // new keys; chunked never yields an empty row, so first() always has an
                        // element.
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
                // Offered while visible is below the filtered card count.
                if (visible.value < list.size) {
                    lazyColumn.item { ShowMoreItem(visible) }
                }
            }

            MarketTab.INVENTORY -> {
                // An empty inventory shows one placeholder instead of rows.
                if (state.inventory.isEmpty()) {
                    lazyColumn.item { MarketInventoryEmptyItem() }
                    return
                }
                lazyColumn.items(
                    count = state.inventory.size,
                    key = { MarketItemId(state.inventory[it]) },
                ) { index ->
                    MarketInventoryRow(state.inventory, state, scope, vm, message, loading, data, error)(this, index)
                }
            }

            MarketTab.CASES -> {
                // Copied to a list so rows can be fetched by index; the order follows the map's
                // iteration order, and the map key is the row key.
                val items = state.cases.entries.toList()
                lazyColumn.items(
                    count = items.size,
                    key = { items[it].key },
                ) { index ->
                    CaseItemRow(items, pendingCaseId, pendingCase)(this, index)
                }
            }

            MarketTab.MARKET -> {
                if (state.market.isEmpty()) {
                    lazyColumn.item { MarketListingsEmptyItem() }
                    return
                }
                lazyColumn.items(
                    count = state.market.size,
                    key = { state.market[it].id },
                ) { index ->
                    MarketListingRow(state.market, scope, vm, message, loading, data, error)(this, index)
                }
            }
        }
    }
}
