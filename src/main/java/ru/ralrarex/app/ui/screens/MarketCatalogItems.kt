/*
 * Builds the store catalog's lazy-list pieces: a horizontal row of rarity filter chips, rows of up
 * to two skin cards, and a button that raises how many cards are visible. They keep no state of
 * their own. The chips and the button write into the caller's rarity and visible holders, and a
 * card click passes the caller's message, loading, bootstrap and error holders to action with a
 * buy-skin request.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.MarketBootstrap
import ru.ralrarex.app.data.SkinCatalogItem
import ru.ralrarex.app.ui.components.FmbButton

/** Rarity filter chips: "all" first, then one per rarity of the store. */
@Composable
internal fun CatalogHeaderItem(state: MarketBootstrap, rarity: MutableState<String>, visible: MutableState<Int>) {
    LazyRow(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // The chip builders return a lambda over LazyItemScope, so each one is called here with
        // the item scope. Only the "all" chip goes without a key.
        item { AllRarityChipItem(rarity, visible)(this) }
        // Each chip is keyed by its rarity key, which is unique because it comes from a map. The
        // chip receives both that key and the rarity value from the store.
        state.rarities.forEach { (key, value) -> item(key) { RarityChipItem(value, key, rarity, visible)(this) } }
    }
}

/** A row of up to two catalog cards; a lone card keeps half the width. Buying is a server action. */
@Composable
internal fun CatalogRowItem(
    rowItems: List<SkinCatalogItem>,
    data: MarketBootstrap,
    scope: CoroutineScope,
    vm: AppViewModel,
    message: MutableState<String>,
    loading: MutableState<Boolean>,
    bootstrap: MutableState<MarketBootstrap?>,
    error: MutableState<String>,
) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The card label is the store's name for item.rarity when the store knows that rarity;
        // otherwise it is the item's own rarityName. Every card takes weight 1, so two cards split
        // the row evenly.
        rowItems.forEach { item ->
            SkinCard(item, data.rarities[item.rarity]?.name ?: item.rarityName, Modifier.weight(1f)) {
                // Both request values are strings, so the tier is converted with toString. The
                // success text names the bought skin.
                action(scope, vm, message, loading, bootstrap, error, "buy-skin",
                    mapOf("tier" to item.tier.toString(), "skinId" to item.id), "${item.name} добавлен в инвентарь")
            }
        }
        // The spacer takes the second weight share, so one card fills half the row and is not
        // stretched across it.
        if (rowItems.size == 1) Spacer(Modifier.weight(1f))
    }
}

/** Shows 48 more catalog cards. */
@Composable
internal fun ShowMoreItem(visible: MutableState<Int>) {
    // Each press adds 48 to the shared count, for example taking 48 to 96 and then to 144.
    FmbButton("Показать ещё 48", { visible.value += 48 }, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), outlined = true)
}
