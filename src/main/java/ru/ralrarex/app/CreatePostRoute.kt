/*
 * Renders the post-creation screen for this destination with the shared view model, and pops the
 * back stack when the screen finishes.
 */
package ru.ralrarex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ralrarex.app.ui.screens.CreatePostScreen

internal class CreatePostRoute(private val vm: AppViewModel, private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        CreatePostScreen(vm) { navController.popBackStack() }
    }
}
