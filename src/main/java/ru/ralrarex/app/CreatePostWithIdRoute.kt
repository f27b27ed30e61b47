/*
 * Opens the post screen in edit mode for the destination's id argument, and pops the back stack
 * when the screen finishes.
 */
package ru.ralrarex.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ralrarex.app.ui.screens.CreatePostScreen

internal class CreatePostWithIdRoute(private val vm: AppViewModel, private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing id argument becomes an empty string rather than null.
        val editPostId = entry.arguments?.getString("id") ?: ""
        CreatePostScreen(vm, editPostId) { navController.popBackStack() }
    }
}
