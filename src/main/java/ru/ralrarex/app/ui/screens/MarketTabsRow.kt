/*
 * Renders the market screen's tab selector from two shared states. The bootstrap data supplies the
 * counts and the tab state decides which chip is highlighted. Tapping a chip writes its tab into
 * that same state, so whatever reads it switches content.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ru.ralrarex.app.data.MarketBootstrap
import ru.ralrarex.app.ui.components.FmbChip

// Horizontal row of tab chips, each labelled with the item count of its section.
@Composable
internal fun LazyItemScope.MarketTabsRow(data: MutableState<MarketBootstrap?>, tab: MutableState<MarketTab>) {
    // The receiver places this horizontally scrolling row inside an item of an outer lazy list,
    // and contentPadding insets the first and last chips by 16dp.
    LazyRow(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 8.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // A chip is selected only when tab holds its own value, and while the bootstrap is null
        // the label reads, for example, "Скины 0".
        item { FmbChip("Скины ${data.value?.catalog?.size ?: 0}", tab.value == MarketTab.CATALOG) { tab.value = MarketTab.CATALOG } }
        item { FmbChip("Кейсы ${data.value?.cases?.size ?: 0}", tab.value == MarketTab.CASES) { tab.value = MarketTab.CASES } }
        item { FmbChip("Инвентарь ${data.value?.inventory?.size ?: 0}", tab.value == MarketTab.INVENTORY) { tab.value = MarketTab.INVENTORY } }
        item { FmbChip("Рынок ${data.value?.market?.size ?: 0}", tab.value == MarketTab.MARKET) { tab.value = MarketTab.MARKET } }
    }
}
