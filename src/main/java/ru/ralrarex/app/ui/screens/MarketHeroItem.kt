/*
 * Draws the market hero banner as one lazy list item from the loaded market data, and switches the
 * shared tab to cases when its open-case action fires.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ru.ralrarex.app.data.MarketBootstrap
import ru.ralrarex.app.data.User

internal class MarketHeroItem(
    private val data: MutableState<MarketBootstrap?>,
    private val me: State<User?>,
    private val tab: MutableState<MarketTab>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Points come from the loaded bootstrap first, then the signed-in user, then 0: with no
        // data and a user holding 120 points, the banner shows 120 and both counts show 0.
        MarketHero(
            points = data.value?.points ?: me.value?.points ?: 0,
            inventory = data.value?.inventory?.size ?: 0,
            market = data.value?.market?.size ?: 0,
            onOpenCase = { tab.value = MarketTab.CASES },
        )
    }
}
