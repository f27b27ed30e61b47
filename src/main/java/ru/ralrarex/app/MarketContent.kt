/*
 * Renders MarketScreen for its navigation destination, passing it only the shared view model.
 */
package ru.ralrarex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ru.ralrarex.app.ui.screens.MarketScreen

internal class MarketContent(
    private val vm: AppViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        MarketScreen(vm = vm)
    }
}
