/*
 * Wraps SupportScreen as a composable navigation destination, handing it the shared view model and
 * a back action tied to the navigation controller.
 */
package ru.ralrarex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ralrarex.app.ui.screens.SupportScreen

internal class SupportContent(
    private val vm: AppViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Back pops the top entry off the stack. The scope and backStackEntry parameters are not
        // read here.
        SupportScreen(vm = vm, onBack = { navController.popBackStack() })
    }
}
