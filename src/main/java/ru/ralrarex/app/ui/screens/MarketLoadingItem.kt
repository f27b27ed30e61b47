/*
 * Defines a composable taking a LazyItemScope, for a lazy-list item, that calls FmbLoading with a
 * store-loading message.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.components.FmbLoading

internal val MarketLoadingItem: @Composable (LazyItemScope) -> Unit = { FmbLoading("Загрузка магазина…") }
