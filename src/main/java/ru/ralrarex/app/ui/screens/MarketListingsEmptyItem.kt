/*
 * Shows a placeholder as a lazy list item when the market has no listings yet.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.components.FmbEmpty

@Composable
fun LazyItemScope.MarketListingsEmptyItem() {
    FmbEmpty("На рынке пока нет лотов.")
}
