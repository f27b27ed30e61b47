package ru.ralrarex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ralrarex.app.ui.screens.NavigationScreen

/**
 * Back pops one entry off the stack; a legal link pushes "legal/<type>" with the type exactly as
 * given.
 */
internal class NavigationContent(
    private val vm: AppViewModel,
    private val navController: NavHostController,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        NavigationScreen(vm = vm, onPopBack = { navController.popBackStack() }, onOpenLegal = { type -> navController.navigate("legal/$type") })
    }
}
