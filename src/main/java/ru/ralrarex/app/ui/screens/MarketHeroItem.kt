package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ru.ralrarex.app.data.MarketBootstrap
import ru.ralrarex.app.data.User

private class MarketHeroItem(
    private val data: MutableState<MarketBootstrap?>,
    private val me: State<User?>,
    private val tab: MutableState<MarketTab>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        MarketHero(
            points = data.value?.points ?: me.value?.points ?: 0,
            inventoryCount = data.value?.inventory?.size ?: 0,
            marketCount = data.value?.market?.size ?: 0,
            onOpenCases = { tab.value = MarketTab.CASES },
        )
    }
}
