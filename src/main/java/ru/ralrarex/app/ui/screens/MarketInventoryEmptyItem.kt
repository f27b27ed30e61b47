/*
 * Shows the empty-inventory placeholder as a lazy list item, prompting to buy a skin or open a
 * case.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.components.FmbEmpty

@Composable
fun LazyItemScope.MarketInventoryEmptyItem() {
    FmbEmpty("Инвентарь пуст. Купи скин или открой кейс.")
}
