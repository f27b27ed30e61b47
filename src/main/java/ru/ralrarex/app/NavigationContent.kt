package ru.ralrarex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ralrarex.app.ui.screens.NavigationScreen

/**
 * A section link goes there the way the bottom bar does, an author opens "profile/<id>", and a
 * hashtag opens the search screen (the tag itself is not carried over).
 */
internal class NavigationContent(
    private val vm: AppViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        NavigationScreen(vm = vm, onOpen = NavigationSectionNavigator(navController), onOpenProfile = NavigationProfileNavigator(navController), onSearch = { mainNavGo(navController, "search") })
    }
}
