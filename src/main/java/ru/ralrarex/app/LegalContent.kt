/*
 * Shows the legal text named by the destination's "type" argument, and pops the back stack when
 * the screen asks to go back.
 */
package ru.ralrarex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ralrarex.app.ui.screens.LegalScreen

internal class LegalContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // With no arguments, or no "type" value in them, the screen falls back to "terms".
        val type = backStackEntry.arguments?.getString("type") ?: "terms"
        LegalScreen(type = type, onBack = { navController.popBackStack() })
    }
}
