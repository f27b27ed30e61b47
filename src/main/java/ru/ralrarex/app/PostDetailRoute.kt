/*
 * Shows one post's details for the destination's id argument and turns the screen's callbacks into
 * navigation: back pops the stack, while profile and edit push new routes.
 */
package ru.ralrarex.app

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ralrarex.app.ui.screens.PostDetailScreen

internal class PostDetailRoute(private val vm: AppViewModel, private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The id is decoded to undo the Uri.encode applied when post routes are built, and a
        // missing argument yields an empty id.
        val pid = entry.arguments?.getString("id")?.let { Uri.decode(it) } ?: ""
        PostDetailScreen(
            vm = vm,
            postId = pid,
            onBack = { navController.popBackStack() },
            onOpenProfile = { navController.navigate("profile/${Uri.encode(it)}") },
            onEdit = { navController.navigate("createPost/${Uri.encode(it)}") },
        )
    }
}
