/*
 * Defines a composable taking a LazyItemScope, for a lazy-list item, that calls FmbEmpty with a
 * store-unavailable message.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.components.FmbEmpty

internal val MarketUnavailableItem: @Composable (LazyItemScope) -> Unit = { FmbEmpty("Магазин недоступен") }
