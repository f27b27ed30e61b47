/*
 * Wraps PotiScreen as a composable navigation destination. Unlike its sibling destinations it
 * takes no view model, only the controller for going back.
 */
package ru.ralrarex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ralrarex.app.ui.screens.PotiScreen

internal class PotiContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Back pops the top entry off the stack. The scope and backStackEntry parameters are not
        // read here.
        PotiScreen(onBack = { navController.popBackStack() })
    }
}
