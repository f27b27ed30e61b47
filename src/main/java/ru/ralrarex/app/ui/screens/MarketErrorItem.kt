/*
 * Shows the market error message in a lazy list and offers a retry. The retry callback launches a
 * coroutine that calls reloadMarket, passing it the same loading, data and error states this item
 * was built with.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.MarketBootstrap
import ru.ralrarex.app.ui.components.FmbError

internal class MarketErrorItem(
    private val error: MutableState<String>,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val loading: MutableState<Boolean>,
    private val data: MutableState<MarketBootstrap?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        FmbError(error.value) {
            // Each tap launches a new coroutine in the supplied scope, and nothing here stops
            // repeated taps from overlapping.
            scope.launch { reloadMarket(vm, loading, data, error) }
        }
    }
}
