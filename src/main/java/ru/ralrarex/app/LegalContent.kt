package ru.ralrarex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ralrarex.app.ui.screens.LegalScreen

internal class LegalContent(
    private val navController: NavHostController,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // A missing "type" argument, or an entry with no arguments, falls back to "terms".
        val type = backStackEntry.arguments?.getString("type") ?: "terms"
        LegalScreen(initialType = type, onBack = { navController.popBackStack() })
    }
}
